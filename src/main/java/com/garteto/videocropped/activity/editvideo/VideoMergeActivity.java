/*
 * Lets the user order, preview and set cut ranges for several video clips, then joins them into
 * one file with ffmpeg commands. Clips arrive through the intent and fill a draggable list;
 * seeking or tapping an item moves the preview timeline to that range. A merge runs as a chain:
 * mergeVideoAction picks a free output name, startMerge cuts each clip to a temporary file one
 * after another, and onAllTrimmed compares the trimmed files' aspect ratios and rotations to pick
 * a stream-copy join, a TS-based join or a re-encode to 720x720. Every stage runs through
 * runFfmpeg, which uses a step code to word the progress dialog and to choose a fallback on
 * failure, and passes control on through a MergeCallback until saveAndFinish exports the result.
 * Shared state (outputPaths, trimCommands, finishedCount, currentStep, totalSteps, totalDuration,
 * outputPath) is reset or rebuilt at the start of each merge, and the ad banner is shown only to
 * non-VIP users.
 */
package com.garteto.videocropped.activity.editvideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tracking.sdk.aop.hook.TrackHook;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.cysano.adadapter.AdConfig;
import com.cysano.common.BaseAdActivity;
import com.cysano.login.user.UserManager;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.adapter.ItemEventListener;
import com.garteto.videocropped.activity.touch.ItemDragCallback;
import com.garteto.videocropped.activity.touch.RecyclerTouchListener;
import com.garteto.videocropped.constans.AnalyticsEvents.AppsFlyerEvents;
import com.garteto.videocropped.constans.AnalyticsEvents.TCEvents;
import com.garteto.videocropped.constans.AppConstants;
import com.garteto.videocropped.model.VideoModel;
import com.garteto.videocropped.utils.ConcatListWriter;
import com.garteto.videocropped.utils.ExportTask;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.LogUtils;
import com.cysano.adadapter.util.PrefsUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.utils.VideoInfoUtils;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorConfig;
import com.garteto.videocropped.video_selector.VideoSegment;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import life.knowledge4.videotrimmer.utils.TrimVideoUtils;
import life.knowledge4.videotrimmer.view.RangeSeekBarView;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

/**
 * Implements the trimmer view's listener interfaces, most of which have no work here, and, as an
 * ad screen, supplies getAdContainer and reacts to ad load, show and failure events.
 */
public class VideoMergeActivity extends BaseAdActivity implements OnK4LVideoListener, OnTrimVideoListener {
    /**
     * Preview player with its own range; trimVideo and the list's seek events move its playback
     * range, while the actual cutting of files is done by ffmpeg in startMerge.
     */
    private K4LVideoTrimmer timeLine;
    /**
     * Obtained and loaded in initFfmpeg; every command of a merge goes through runFfmpeg on this
     * one instance, and the chain starts each command only after the previous one succeeded.
     */
    private FFmpeg ffmpeg;
    /**
     * Released and cleared in onStop when it is set.
     */
    private MediaPlayer mediaPlayer;
    private LinearLayout adLayout;
    private ImageView adCloseButton;
    /**
     * Clips passed in through the intent extra "selectVideos"; they back the list adapter, and
     * their file extensions are reported when a merge step fails with no fallback.
     */
    private ArrayList<VideoSegment> selectedVideos = new ArrayList<>();
    /**
     * Paths handed to the picker when the user asks to add clips; entries are appended and this
     * list is not cleared in this class.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Snapshot of the adapter's items taken in mergeVideoAction, so it follows the list order at
     * click time; index i here matches index i of outputPaths and trimCommands.
     */
    private ArrayList<VideoSegment> videosToMerge = new ArrayList<>();
    /**
     * Used only to read the first clip's duration in initVideos; created in initViews and released
     * in onDestroy.
     */
    private LibVLC vlc = null;
    /**
     * Number of trims that have succeeded in the current run, which is also the index of the next
     * trim command to start.
     */
    private int finishedCount = 0;
    /**
     * Temporary trimmed file for each clip, filled in startMerge; all three join methods read
     * their inputs from these paths.
     */
    private ArrayList<String> outputPaths = new ArrayList<>();
    /**
     * One trim command per clip, at the same index; each trim's success starts the next one.
     */
    private ArrayList<String[]> trimCommands = new ArrayList<>();
    /**
     * Created anew by each startMerge; runFfmpeg updates its text and percentage, and it is
     * dismissed on failure or after the export finishes.
     */
    private MaterialDialog progressDialog = null;
    /**
     * Denominator of the "(current/total)" text: clip count plus one in startMerge, and each
     * fallback join adds its own count plus one on top.
     */
    private int totalSteps = 0;
    ItemEventListener adapter;
    RecyclerView recyclerView;
    /**
     * Numerator of the "(current/total)" text; raised by runFfmpeg's onFinish and once by
     * onAllTrimmed.
     */
    private int currentStep = 1;
    /**
     * Final merged file; set in mergeVideoAction and switched to an .mp4 name by the fallback
     * joins before saveAndFinish exports it.
     */
    private String outputPath = "";
    /**
     * Sum of the chosen cut lengths in milliseconds, added up in onAllTrimmed and used as the 100
     * percent mark for the join steps' progress.
     */
    private long totalDuration = 0;
    /**
     * Bound to the main looper so the duration read on the worker thread in initVideos can update
     * the timeline on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Banner area whose visibility follows the VIP status; hidden by its close button or when an
     * ad fails.
     */
    public FrameLayout bannerContainer;
    public RelativeLayout adContainer;
    /**
     * Posted 2000 ms after onStart and removed in onStop, so it never runs while the screen is
     * stopped.
     */
    Runnable resetTrimmerTask = new Runnable() {
        @Override
        public void run() {
            timeLine.resume();
            timeLine.setVideoSize(0);
        }
    };

    /**
     * Only changes the preview range of the timeline; no file is cut here, despite the name.
     */
    private void trimVideo(String path, long startMs, long endMs) {
        timeLine.setVideoRange(path, startMs, endMs);
    }

    /**
     * Continuation handed to runFfmpeg; its onComplete runs from the success handler, so each
     * stage starts the next only after the previous command has finished.
     */
    public interface MergeCallback {
        void onComplete();
    }

    /**
     * Runs one ffmpeg command asynchronously; step tells the handlers what the command is. Codes 0
     * and up are clip trims by index, 6 is the stream-copy join, 8, 9, 11, 12 and 13 are per-clip
     * conversions in the fallback joins, -1 is a fallback's final join, and 10 falls back to the
     * TS join on failure. Success, progress and failure each branch on this code.
     */
    private void runFfmpeg(String[] cmd, int step, final MergeCallback callback) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    Log.e("VideoMergeActivity  -- ", "onSuccess: " + s);
                    int MERGE_SAME_VIDEOS = 6;
                    // For code 6 and the other non-trim codes success simply hands control to the
                    // continuation; only the trims go through the counting branch below.
                    if (step == MERGE_SAME_VIDEOS) {
                        Log.e("VideoMergeActivity  -- ", "MERGE_SAME_VIDEOS: " + s);
                        if (callback != null) {
                            Log.e("VideoMergeActivity  -- ", "MERGE_SAME_VIDEOS: onSuccess" + s);
                            callback.onComplete();
                        }

                    } else if (step == 8) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else if (step == 9) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else if (step == 10) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else if (step == 11) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else if (step == 12) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else if (step == 13) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else if (step == -1) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        // Trim results are counted, and the callback fires only when every entry
                        // of outputPaths has reported, so onAllTrimmed runs once per merge rather
                        // than once per clip. Until then each success starts the next trim.
                        finishedCount++;
                        if (finishedCount == outputPaths.size()) {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        } else {
                            runFfmpeg(trimCommands.get(finishedCount), finishedCount, callback);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The last clip's trim adds no step because onAllTrimmed adds one instead.
                    // With 3 clips totalSteps is 4: trims 0 and 1 add one each, trim 2 adds none
                    // and onAllTrimmed adds one, so the join is counted as step 4 of 4.
                    if (step != videosToMerge.size() - 1) {
                        currentStep++;
                    }
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    Log.e("VideoMergeActivity  -- ", "onProgress: " + s);
                    Log.e("VideoMergeActivity  -- ", "onProgress: " + step);
                    // Only ffmpeg's periodic status lines, which hold both time= and bitrate,
                    // carry the elapsed output time; other log lines are skipped.
                    if (s.indexOf("time=") != -1 && s.indexOf(" bitrate") != -1) {
                        if (step == 6) {
                            float time = parseTimeProgress(s);
                            int progress = 0;
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            // Join progress is measured against the whole merged length in whole
                            // seconds, since totalDuration / 1000 is a long division: 12500 ms
                            // counts as 12 s, and a status line at time 6.0 s gives 50.
                            progress = (int) ((time / (totalDuration / 1000)) * 100);
                            progressDialog.setProgress(progress);
                        } else if (step == 8 || step == 9 || step == 11 || step == 12 || step == 13) {
                            float time = parseTimeProgress(s);
                            int progress = 0;
                            progress = (int) ((time / (totalDuration / 1000)) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);
                        } else if (step == 10) {
                            float time = parseTimeProgress(s);
                            int progress = 0;
                            progress = (int) ((time / (totalDuration / 1000)) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);
                        } else if (step == -1) {
                            float time = parseTimeProgress(s);
                            int progress = 0;
                            progress = (int) ((time / (totalDuration / 1000)) * 100);
                            progressDialog.setContent(getString(R.string.merging_and_loading) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);
                        } else {
                            float time = parseTimeProgress(s);
                            int progress = 0;
                            // Trim steps use that clip's own cut length instead: a 10000 ms range
                            // with a status line at 2.5 s gives 2.5 / 10 * 100 = 25.
                            long totalMs = videosToMerge.get(step).getEndMs() - videosToMerge.get(step).getStartMs();
                            progress = (int) ((time / (totalMs / 1000)) * 100);
                            // The clip number shown is step + 1, so the trim with code 0 reads as
                            // clip 1.
                            progressDialog.setContent(String.format(getString(R.string.cropping_video), ("" + (step + 1))) + "(" + currentStep + "/" + totalSteps + ")");
                            progressDialog.setProgress(progress);
                        }
                    }
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    Log.e("onFailure", s + "  i= ________" + step);
                    // Every failure closes the dialog and is reported with its step code. Two
                    // codes retry instead of stopping: a failed stream-copy join (6) falls back to
                    // converting every clip to 720x720, and code 10 falls back to the TS join; all
                    // other codes end the merge with an error message.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    TCAgent.onEvent(VideoMergeActivity.this, "merge_failure" + step, s);
                    int MERGE_SAME_VIDEOS = 6;
                    if (step == MERGE_SAME_VIDEOS) {
                        Log.e("VideoMergeActivity  -- ", "mergeVideo: 合成方式 MERGE_SAME_VIDEOS");
                        mergeWithoutSameSize(videosToMerge.size());
                    } else if (step == 10) {
                        Log.e("VideoMergeActivity  -- ", "mergeVideo: 合成方式3");
                        mergeWithTsFiles(videosToMerge.size());
                    } else {
                        try {
                            Toast toast = Toast.makeText(VideoMergeActivity.this, getString(R.string.merge_videos_error), Toast.LENGTH_SHORT);
                            toast.show();
                            // The toast is also handed to TrackHook when its show call is hooked;
                            // the same pattern follows every toast in this class.
                            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                TrackHook.trackToastShow(toast);
                            }
                        } catch (Exception e) {
                        }
                        // The report lists each picked clip's extension in braces with a trailing
                        // comma, for example "{mp4,mov,}"; a clip with no extension adds an empty
                        // entry.
                        if (selectedVideos != null && selectedVideos.size() > 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("{");
                            Iterator iterator = selectedVideos.iterator();
                            while (iterator.hasNext()) {
                                VideoSegment videoSegment = (VideoSegment) iterator.next();
                                String extension = FileUtils.getExtension(videoSegment.getPath());
                                if (extension == null) {
                                    extension = "";
                                }
                                stringBuilder.append(extension).append(",");
                            }
                            stringBuilder.append("}");
                            TCAgent.onEvent(VideoMergeActivity.this, "merge_failure_video_type", stringBuilder.toString());
                        }
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another command still running makes the library reject this one; the dialog is
            // closed and, since no continuation is called, the chain stops here.
            e.printStackTrace();
            TCAgent.onError(this, e);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The MediaFormat MIME type of AMR narrowband audio; clips with such a track get their audio
     * converted to AAC during the trim instead of copied.
     */
    String unsupportedMime = "audio/3gpp";

    /**
     * Returns false when any track has the MIME type above, or when the extractor cannot open or
     * read the file; true otherwise, including for a file with no tracks.
     */
    private boolean isAudioCompatible(String path) {
        boolean isCompatible = true;

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
            int trackCount = mediaExtractor.getTrackCount();

            for (int i = 0; i < trackCount; ++i) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString("mime");
                Log.e("VideoMergeActivity  -- ", "" + mime);
                if (unsupportedMime.equals(mime)) {
                    isCompatible = false;
                }
            }

            // The extractor is released on both the normal and the exception path so its native
            // resources are not held.
            mediaExtractor.release();
        } catch (Exception e) {
            mediaExtractor.release();
            isCompatible = false;
        }

        return isCompatible;
    }

    // Reads the "time=HH:MM:SS.xx" part of an ffmpeg progress line as seconds
    private float parseTimeProgress(String line) {
        // Stays 0 when the line has no time= field, so such a line counts as no progress.
        float time = 0.0F;
        if (line.contains("time=")) {
            String trimmedLine = line.trim();
            // index points just past "time=". The hour, minute, second and fraction fields are read
            // as two characters each at offsets 0, 3, 6 and 9.
            int index = trimmedLine.indexOf("time=") + "time=".length();
            String h = trimmedLine.substring(index, index + 2);
            String m = trimmedLine.substring(index + 3, index + 5);
            String s = trimmedLine.substring(index + 6, index + 8);
            String ms = trimmedLine.substring(index + 9, index + 11);
            // Any colon caught inside a two-character slice is stripped so Float.parseFloat sees
            // only digits.
            if (h.contains(":")) {
                h = h.replace(":", "");
            }

            if (m.contains(":")) {
                m = m.replace(":", "");
            }

            if (s.contains(":")) {
                s = s.replace(":", "");
            }

            if (ms.contains(":")) {
                ms = ms.replace(":", "");
            }

            float hourToSec = Float.parseFloat(h) * 60.0F * 60.0F;
            float minuteToSec = Float.parseFloat(m) * 60.0F;
            float second = Float.parseFloat(s);
            float msTemp = Float.parseFloat(ms);
            // For "time=00:01:05.50" this gives 0 + 60 + 5 + 50 / 100 = 65.5.
            time = hourToSec + minuteToSec + second + msTemp / 100.0F;
        }

        return time;
    }

    /**
     * Chosen by onAllTrimmed when all clips share a rotation but not an aspect ratio, and after a
     * failure with code 10. Each trimmed clip is copied into an MPEG-TS file, the TS files are
     * read back to back through ffmpeg's concat: protocol, and the result is re-encoded once into
     * an .mp4. Only counts 2 to 5 have a branch; for any other count no command runs.
     */
    private void mergeWithTsFiles(int size) {
        final String ffmpeg_concat_0;
        final String ffmpeg_concat_1;
        final String ffmpeg_concat_2;
        final String ffmpeg_concat_3;
        final String ffmpeg_concat_4;
        // Adds one step per TS copy plus one for the final join to the count shown in the dialog.
        this.totalSteps += size + 1;
        Log.e("VideoMergeActivity  -- ", "mergeVideos -- ts ");
        // The clips share a rotation but not a size, so the join fits every picture into the
        // first clip's stored size (centred, black around it) instead of copying the video.
        int[] firstSize = VideoInfoUtils.getVideoSize(outputPaths.get(0), false);
        final String fit = "scale=" + firstSize[0] + ":" + firstSize[1] + ":force_original_aspect_ratio=decrease,pad=" + firstSize[0] + ":" + firstSize[1] + ":(ow-iw)/2:(oh-ih)/2";
        if (size == 2) {
            // Fixed temporary names in the output directory; each is deleted first because these
            // commands carry no -y flag, and ffmpeg would stop at an existing output file without
            // it.
            ffmpeg_concat_0 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test.ts";
            ffmpeg_concat_1 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test1.ts";
            File tsFile1 = new File(ffmpeg_concat_0);
            if (tsFile1.exists()) {
                tsFile1.delete();
            }
            File tsFile2 = new File(ffmpeg_concat_1);
            if (tsFile2.exists()) {
                tsFile2.delete();
            }
            // h264_mp4toannexb rewrites the H.264 stream from MP4's length-prefixed form into the
            // start-code form MPEG-TS uses, so the TS files can later be joined byte after byte.
            String[] cmd1 = new String[]{"-i", outputPaths.get(0), "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", ffmpeg_concat_0};
            String[] cmd2 = new String[]{"-i", outputPaths.get(1), "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", ffmpeg_concat_1};
            String extension = "." + FileUtils.getExtension(outputPath);
            // The joined file is written as .mp4; replace swaps every occurrence of the old
            // extension text in the path.
            outputPath = outputPath.replace(extension, ".mp4");
            // The concat: input reads the TS files as one stream; the scale and pad filter forces
            // a video re-encode, aac_adtstoasc turns the TS-style AAC headers back into the form
            // MP4 stores, and +faststart moves the index to the front of the file.
            final String[] cmd3 = new String[]{"-i", "concat:" + ffmpeg_concat_0 + "|" + ffmpeg_concat_1, "-vf", fit, "-preset", "superfast", "-bsf:a", "aac_adtstoasc", "-movflags", "+faststart", outputPath};
            // Each command starts the next from its continuation, so the steps run strictly in
            // order: TS copy of the first clip, of the second, then the join, then saving.
            runFfmpeg(cmd1, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpeg(cmd2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpeg(cmd3, -1, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    saveAndFinish();
                                }
                            });
                        }
                    });
                }
            });
        } else if (size == 3) {
            ffmpeg_concat_0 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test.ts";
            ffmpeg_concat_1 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test1.ts";
            ffmpeg_concat_2 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test2.ts";
            File tsFile1 = new File(ffmpeg_concat_0);
            if (tsFile1.exists()) {
                tsFile1.delete();
            }
            File tsFile2 = new File(ffmpeg_concat_1);
            if (tsFile2.exists()) {
                tsFile2.delete();
            }
            File tsFile3 = new File(ffmpeg_concat_2);
            if (tsFile3.exists()) {
                tsFile3.delete();
            }
            // These branches name no output format; ffmpeg picks MPEG-TS from the .ts extension,
            // and only the video codec is set to copy.
            String[] cmd1 = new String[]{"-i", outputPaths.get(0), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_0};
            String[] cmd2 = new String[]{"-i", outputPaths.get(1), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_1};
            String extension = "." + FileUtils.getExtension(outputPath);
            outputPath = outputPath.replace(extension, ".mp4");
            final String[] cmd3 = new String[]{"-i", outputPaths.get(2), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_2};
            final String[] cmd4 = new String[]{"-i", "concat:" + ffmpeg_concat_0 + "|" + ffmpeg_concat_1 + "|" + ffmpeg_concat_2, "-vf", fit, "-preset", "superfast", "-bsf:a", "aac_adtstoasc", "-movflags", "+faststart", outputPath};
            runFfmpeg(cmd1, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpeg(cmd2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            // Code 11 marks the third TS copy; success and progress treat it like
                            // 8 and 9.
                            runFfmpeg(cmd3, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpeg(cmd4, -1, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            saveAndFinish();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else if (size == 4) {
            ffmpeg_concat_0 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test.ts";
            ffmpeg_concat_1 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test1.ts";
            ffmpeg_concat_2 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test2.ts";
            ffmpeg_concat_3 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test3.ts";
            File tsFile1 = new File(ffmpeg_concat_0);
            if (tsFile1.exists()) {
                tsFile1.delete();
            }
            File tsFile2 = new File(ffmpeg_concat_1);
            if (tsFile2.exists()) {
                tsFile2.delete();
            }
            File tsFile3 = new File(ffmpeg_concat_2);
            if (tsFile3.exists()) {
                tsFile3.delete();
            }
            File tsFile4 = new File(ffmpeg_concat_3);
            if (tsFile4.exists()) {
                tsFile4.delete();
            }
            String[] cmd1 = new String[]{"-i", outputPaths.get(0), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_0};
            String[] cmd2 = new String[]{"-i", outputPaths.get(1), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_1};
            String extension = "." + FileUtils.getExtension(outputPath);
            outputPath = outputPath.replace(extension, ".mp4");
            final String[] cmd3 = new String[]{"-i", outputPaths.get(2), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_2};
            final String[] cmd4 = new String[]{"-i", outputPaths.get(3), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_3};
            final String[] cmd5 = new String[]{"-i", "concat:" + ffmpeg_concat_0 + "|" + ffmpeg_concat_1 + "|" + ffmpeg_concat_2 + "|" + ffmpeg_concat_3, "-vf", fit, "-preset", "superfast", "-bsf:a", "aac_adtstoasc", "-movflags", "+faststart", outputPath};
            runFfmpeg(cmd1, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpeg(cmd2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpeg(cmd3, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    // Code 12 marks the fourth TS copy.
                                    runFfmpeg(cmd4, 12, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            runFfmpeg(cmd5, -1, new MergeCallback() {
                                                @Override
                                                public void onComplete() {
                                                    saveAndFinish();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else if (size == 5) {
            ffmpeg_concat_0 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test.ts";
            ffmpeg_concat_1 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test1.ts";
            ffmpeg_concat_2 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test2.ts";
            ffmpeg_concat_3 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test3.ts";
            ffmpeg_concat_4 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test4.ts";
            File tsFile1 = new File(ffmpeg_concat_0);
            if (tsFile1.exists()) {
                tsFile1.delete();
            }
            File tsFile2 = new File(ffmpeg_concat_1);
            if (tsFile2.exists()) {
                tsFile2.delete();
            }
            File tsFile3 = new File(ffmpeg_concat_2);
            if (tsFile3.exists()) {
                tsFile3.delete();
            }
            File tsFile4 = new File(ffmpeg_concat_3);
            if (tsFile4.exists()) {
                tsFile4.delete();
            }
            File tsFile5 = new File(ffmpeg_concat_4);
            if (tsFile5.exists()) {
                tsFile5.delete();
            }
            String[] cmd1 = new String[]{"-i", outputPaths.get(0), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_0};
            String[] cmd2 = new String[]{"-i", outputPaths.get(1), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_1};
            String extension = "." + FileUtils.getExtension(outputPath);
            outputPath = outputPath.replace(extension, ".mp4");
            final String[] cmd3 = new String[]{"-i", outputPaths.get(2), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_2};
            final String[] cmd4 = new String[]{"-i", outputPaths.get(3), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_3};
            final String[] cmd5 = new String[]{"-i", outputPaths.get(4), "-vcodec", "copy", "-bsf:v", "h264_mp4toannexb", ffmpeg_concat_4};
            final String[] cmd6 = new String[]{"-i", "concat:" + ffmpeg_concat_0 + "|" + ffmpeg_concat_1 + "|" + ffmpeg_concat_2 + "|" + ffmpeg_concat_3 + "|" + ffmpeg_concat_4, "-vf", fit, "-preset", "superfast", "-bsf:a", "aac_adtstoasc", "-movflags", "+faststart", outputPath};
            runFfmpeg(cmd1, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpeg(cmd2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpeg(cmd3, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpeg(cmd4, 12, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            // Code 13 marks the fifth copy; five TS files is the
                                            // most this method handles.
                                            runFfmpeg(cmd5, 13, new MergeCallback() {
                                                @Override
                                                public void onComplete() {
                                                    runFfmpeg(cmd6, -1, new MergeCallback() {
                                                        @Override
                                                        public void onComplete() {
                                                            saveAndFinish();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads the clips from the intent, starts previewing the first one over its full length, and
     * wires the list: range handles, the add action, drag to reorder and tap to preview. Without
     * the extra the screen shows an error and closes.
     */
    private void initVideos() {
        selectedVideos = getIntent().getParcelableArrayListExtra("selectVideos");
        if (selectedVideos == null) {
            Toast toast = Toast.makeText(this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG);
            toast.show();
            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow(toast);
            }
            finish();
        } else {
            if (timeLine != null) {
                // An empty list still gets an adapter and listeners, but no preview is started.
                if (selectedVideos.size() > 0) {
                    // Parsing with LibVLC runs on a one-off worker thread so the UI is not
                    // blocked; the duration is then posted through handler to set the preview
                    // range from 0 to that length.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            String video = "file://" + selectedVideos.get(0).getPath();
                            Media media = new Media(vlc, Uri.parse(video));
                            media.parse();
                            final long duration = media.getDuration();
                            media.release();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    trimVideo(selectedVideos.get(0).getPath(), 0, duration);
                                }
                            });
                        }
                    });
                    // shutdown lets the submitted task finish and then lets the thread end; no
                    // more tasks are accepted.
                    executor.shutdown();
                }
            }
            adapter = new ItemEventListener(this, selectedVideos);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setTrimListener(new ItemEventListener.TrimListener() {
                @Override
                public void onSeekStart(RangeSeekBarView rangeSeekBarView, int type, float value) {
                    timeLine.pause();
                    // The shared flag records that a range was edited; it is set both when a drag
                    // starts and when it stops.
                    AppConstants.trimRangeChanged = true;
                    Log.d("devuser", "onSeekStart: ======");
                }

                @Override
                public void onSeekStop(RangeSeekBarView rangeSeekBarView, int type, float value, String videoPath, long startMillis, long endMillis) {
                    // On release the preview switches to the new range and plays, so the user sees
                    // the cut just chosen.
                    trimVideo(videoPath, startMillis, endMillis);
                    timeLine.play();
                    AppConstants.trimRangeChanged = true;
                    Log.d("devuser", "onSeekStop: ======");
                }

                @Override
                public void onSeekChanged(RangeSeekBarView rangeSeekBarView, int type, float value) {
                    // While a handle is dragged, the timeline's own thumbs follow it with the same
                    // type and value.
                    timeLine.seekThumbs(type, value);
                }

                @Override
                public void onClick(ArrayList<VideoSegment> mItems, String videoPath, long startMillis, long endMillis, boolean isClick) {
                    // isClick marks the add action: the paths of all current items go to the
                    // picker for videos with request code 1004, and this screen closes.
                    if (isClick) {
                        for (VideoSegment item : mItems) {
                            selectedPaths.add(item.getPath());
                        }
                        Intent intent = new Intent(VideoMergeActivity.this, PhotoSelectorActivity.class);
                        intent.putStringArrayListExtra("selectedPaths", selectedPaths);
                        intent.putExtra("type", 2);
                        intent.putExtra("loadType", PhotoSelectorConfig.MediaType2.VEDIO.toString());
                        intent.putExtra("sizeLimit", 1024 * 1024);
                        UiUtils.startActivityWithRequest(VideoMergeActivity.this, intent, 1004);
                        finish();
                    } else if (!TextUtils.isEmpty(videoPath)) {
                        trimVideo(videoPath, startMillis, endMillis);
                        Toast toast = Toast.makeText(VideoMergeActivity.this, "", Toast.LENGTH_SHORT);
                        toast.show();
                        if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            TrackHook.trackToastShow(toast);
                        }
                    }
                }
            });
            // Drags are started only by the long-press handler below, which calls startDrag on
            // this helper.
            final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemDragCallback(adapter));
            itemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(recyclerView) {
                @Override
                public void onLongPressItem(ItemEventListener.ItemViewHolder holder) {
                    super.onLongPressItem(holder);
                    TCAgent.onEvent(VideoMergeActivity.this, "merge_start_drag");
                    itemTouchHelper.startDrag(holder);
                }
                @Override
                public void onTapItem(ItemEventListener.ItemViewHolder holder) {
                    super.onTapItem(holder);
                    if (adapter != null) {
                        ArrayList<VideoSegment> items = adapter.getItems();
                        // The position check skips taps whose adapter position is past the end of
                        // the current items.
                        if (items != null && holder.getAdapterPosition()<items.size()) {
                            String path = items.get(holder.getAdapterPosition()).getPath();
                            long startMillis = items.get(holder.getAdapterPosition()).getStartMs();
                            long endMillis = items.get(holder.getAdapterPosition()).getEndMs();
                            trimVideo(path, startMillis, endMillis);
                        }
                    }
                }
            });
        }
    }

    /**
     * Must run before initVideos, which uses timeLine, recyclerView and vlc. The timeline's own
     * trimmer bar and info text are hidden, since ranges are edited through the list items.
     */
    private void initViews() {
        timeLine = (K4LVideoTrimmer) findViewById(R.id.videomerge_timeLine);
        timeLine.setOnK4LVideoListener(this);
        timeLine.setVideoTrimerViewVisibility(false);
        timeLine.setVideoInformationVisibility(false);
        recyclerView = (RecyclerView) findViewById(R.id.merge_RecydlerView);
        ArrayList<String> options = new ArrayList();
        // -vvv turns on LibVLC's most verbose logging.
        options.add("-vvv");
        vlc = new LibVLC(this, options);
    }

    /**
     * Gets the shared FFmpeg object if none is held and loads its binary asynchronously; load
     * success or failure is only logged, and an unsupported device or any other exception is
     * caught so onCreate continues.
     */
    private void initFfmpeg() {
        try {
            if (ffmpeg == null) {
                Log.d("VideoMergeActivity  -- ", "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                public void onFailure() {
                    Log.d("VideoMergeActivity  -- ", "ffmpeg: correct fail");
                }

                public void onSuccess() {
                    Log.d("VideoMergeActivity  -- ", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
        } catch (Exception e) {
            Log.d("VideoMergeActivity  -- ", "EXception no controlada : " + e);
        }

    }

    /**
     * Last stage of every join path. It hands outputPath to ExportTask and, once the export
     * finishes, closes the dialog, opens the save screen with that path (type 2, request 1004) and
     * closes this screen.
     */
    private void saveAndFinish() {
        if (progressDialog != null) {
            progressDialog.setContent((getString(R.string.msg_save_wait)));
        }
        FileUtils.ensureDirectory(this.getExternalCacheDir());
        TCEvents.trackMergeFinish(VideoMergeActivity.this);
        new ExportTask(VideoMergeActivity.this, outputPath, new ExportTask.ExportCallback() {
            @Override
            public void onExportFinished() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                TCEvents.trackMergeSaveToMyVideo(VideoMergeActivity.this);

                Intent intent = new Intent(VideoMergeActivity.this, SaveActionsActivity.class);
                intent.putExtra("selectedVideo", outputPath);
                intent.putExtra("type", 2);
                UiUtils.startActivityWithRequest(VideoMergeActivity.this, intent, 1004);
                finish();
            }
        });
    }

    /**
     * Cutting is done by startMerge through ffmpeg, so the trimmer's result, cancel and error
     * callbacks have nothing to do here.
     */
    @Override
    public void getResult(Uri uri) {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void onTrimStarted() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onVideoEditFinished(long startMillis, long endMillis) {
        // Only logs the range the timeline reports; the ranges used for merging come from the list
        // items.
        LogUtils.log("VideoMergeActivity  -- ", "  startPosition = " + startMillis + "  endPosition = " + endMillis);
    }

    @Override
    public void onVideoEditAction(boolean action) {
        // Shows the clip list whatever value action has.
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the clips' rotations differ, and after the stream-copy join fails. Each trimmed
     * clip is scaled to fit a 720x720 square and padded with black, then the squares are joined
     * with the concat filter, which needs every input at the same resolution; video is re-encoded
     * throughout. Only 2 to 5 clips have a branch; other counts run nothing.
     */
    public void mergeWithoutSameSize(int size) {
        final String resizePath1;
        final String resizePath2;
        final String resizePath3;
        final String resizePath4;
        final String resizePath5;
        final VideoModel modelInfo1;
        final VideoModel modelInfo2;
        final VideoModel modelInfo3;
        final VideoModel modelInfo4;
        final VideoModel modelInfo5;
        // Adds one step per resize plus one for the final join to the count shown in the dialog.
        this.totalSteps += size + 1;
        Log.e("VideoMergeActivity  -- ", "mergeVideos -- noSameMerge ");
        List<VideoModel> videoModels = new ArrayList<>();
        // The loop and the branches below use the size of outputPaths, not the size argument.
        int clipCount = outputPaths.size();
        for (int i = 0; i < clipCount; i++) {
            int[] videoSize = VideoInfoUtils.getVideoSize(outputPaths.get(i), true);
            // A reported size of 0 falls back to 720, so a clip whose size cannot be read is
            // treated as square.
            float videoWidth = videoSize[0] != 0 ? videoSize[0] : 720;
            float videoHeight = videoSize[1] != 0 ? videoSize[1] : 720;
            // Landscape clips are scaled to 720 wide and centred vertically: 1920x1080 gives
            // height 1080 / (1920 / 720) = 405 and a top pad of (720 - 405) / 2 = 157 after the
            // int cast.
            if (videoWidth > videoHeight) {
                VideoModel videoModel = new VideoModel();
                if (videoWidth > 720) {
                    videoModel.setActualWidth(720);
                    float h = videoHeight / (videoWidth / 720);
                    videoModel.setActualHeight((int) h);
                    videoModel.setPadLeft(0);
                    videoModel.setPadTop((int) ((720 - h) / 2));
                    videoModels.add(videoModel);
                } else {
                    // Smaller landscape clips are scaled up by the same rule: 640x360 becomes
                    // 720x405 with the same top pad of 157.
                    videoModel.setActualWidth(720);
                    float h = (720.0f / videoWidth) * videoHeight;
                    videoModel.setActualHeight((int) h);
                    videoModel.setPadLeft(0);
                    videoModel.setPadTop((int) ((720 - h) / 2));
                    videoModels.add(videoModel);
                }
            } else {
                // Portrait and square clips are scaled to 720 high and centred horizontally:
                // 720x1280 gives width 405 and a left pad of 157, and a 480x480 clip becomes
                // 720x720 with no pad.
                VideoModel videoModel = new VideoModel();
                if (videoHeight > 720) {
                    float w = videoWidth / (videoHeight / 720);
                    videoModel.setActualWidth((int) w);
                    videoModel.setActualHeight(720);
                    videoModel.setPadLeft((int) ((720 - w) / 2));
                    videoModel.setPadTop(0);
                    videoModels.add(videoModel);
                } else {
                    float w = videoWidth * (720.0f / videoHeight);
                    videoModel.setActualWidth((int) w);
                    videoModel.setActualHeight(720);
                    videoModel.setPadLeft((int) ((720 - w) / 2));
                    videoModel.setPadTop(0);
                    videoModels.add(videoModel);
                }
            }
        }
        if (clipCount == 2) {
            Log.e("VideoMergeActivity  -- ", "noSameMerge(boolean full)  2");
            resizePath1 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test1.mp4";
            resizePath2 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test2.mp4";
            modelInfo1 = videoModels.get(0);
            modelInfo2 = videoModels.get(1);
            // The extension is swapped and the name kept free, so "clip_merge.mov" becomes
            // "clip_merge.mp4", or "clip_merge(1).mp4" when that one exists.
            outputPath = mp4OutputPath(outputPath);
            // -y lets ffmpeg overwrite the fixed test files, so this method needs no deletion step
            // before running.
            final String[] cmd1 = new String[]{"-i", outputPaths.get(0),
                    "-vf", "scale=" + modelInfo1.getActualWidth() + ":" + modelInfo1.getActualHeight() + ",pad=720:720:" + modelInfo1.getPadLeft() + ":" + modelInfo1.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath1};
            final String[] cmd2 = new String[]{"-i", outputPaths.get(1),
                    "-vf", "scale=" + modelInfo2.getActualWidth() + ":" + modelInfo2.getActualHeight() + ",pad=720:720:" + modelInfo2.getPadLeft() + ":" + modelInfo2.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath2};
            // The concat filter takes video stream 0 and audio stream 0 of every input in order,
            // so each resized clip must carry an audio track for this join to succeed.
            final String[] cmd3 = new String[]{
                    "-i", resizePath1,
                    "-i", resizePath2,
                    "-filter_complex", "[0:v:0][0:a:0][1:v:0][1:a:0]concat=n=2:v=1:a=1[outv][outa]",
                    "-map", "[outv]", "-map", "[outa]", "-y", "-preset", "superfast", outputPath
            };
            // The resizes run one after another, each from the previous one's continuation, and
            // the join starts only after the last resize succeeded.
            runFfmpeg(cmd1, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpeg(cmd2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpeg(cmd3, -1, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    saveAndFinish();
                                }
                            });
                        }
                    });
                }
            });
        } else if (clipCount == 3) {
            Log.e("VideoMergeActivity  -- ", "noSameMerge(boolean full)  3");
            resizePath1 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test1.mp4";
            resizePath2 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test2.mp4";
            resizePath3 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test3.mp4";
            modelInfo1 = videoModels.get(0);
            modelInfo2 = videoModels.get(1);
            modelInfo3 = videoModels.get(2);
            outputPath = mp4OutputPath(outputPath);
            final String[] cmd1 = new String[]{"-i", outputPaths.get(0),
                    "-vf", "scale=" + modelInfo1.getActualWidth() + ":" + modelInfo1.getActualHeight() + ",pad=720:720:" + modelInfo1.getPadLeft() + ":" + modelInfo1.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath1};
            final String[] cmd2 = new String[]{"-i", outputPaths.get(1),
                    "-vf", "scale=" + modelInfo2.getActualWidth() + ":" + modelInfo2.getActualHeight() + ",pad=720:720:" + modelInfo2.getPadLeft() + ":" + modelInfo2.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath2};
            final String[] cmd3 = new String[]{"-i", outputPaths.get(2),
                    "-vf", "scale=" + modelInfo3.getActualWidth() + ":" + modelInfo3.getActualHeight() + ",pad=720:720:" + modelInfo3.getPadLeft() + ":" + modelInfo3.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath3};
            final String[] cmd4 = new String[]{
                    "-i", resizePath1,
                    "-i", resizePath2,
                    "-i", resizePath3,
                    "-filter_complex", "[0:v:0][0:a:0][1:v:0][1:a:0][2:v:0][2:a:0]concat=n=3:v=1:a=1[outv][outa]",
                    "-map", "[outv]", "-map", "[outa]", "-y", "-preset", "superfast", outputPath
            };
            runFfmpeg(cmd1, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpeg(cmd2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpeg(cmd3, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpeg(cmd4, -1, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            saveAndFinish();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else if (clipCount == 4) {
            Log.e("VideoMergeActivity  -- ", "noSameMerge(boolean full)  4");
            resizePath1 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test1.mp4";
            resizePath2 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test2.mp4";
            resizePath3 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test3.mp4";
            resizePath4 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test4.mp4";
            modelInfo1 = videoModels.get(0);
            modelInfo2 = videoModels.get(1);
            modelInfo3 = videoModels.get(2);
            modelInfo4 = videoModels.get(3);
            outputPath = mp4OutputPath(outputPath);
            final String[] cmd1 = new String[]{"-i", outputPaths.get(0),
                    "-vf", "scale=" + modelInfo1.getActualWidth() + ":" + modelInfo1.getActualHeight() + ",pad=720:720:" + modelInfo1.getPadLeft() + ":" + modelInfo1.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath1};
            final String[] cmd2 = new String[]{"-i", outputPaths.get(1),
                    "-vf", "scale=" + modelInfo2.getActualWidth() + ":" + modelInfo2.getActualHeight() + ",pad=720:720:" + modelInfo2.getPadLeft() + ":" + modelInfo2.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath2};
            final String[] cmd3 = new String[]{"-i", outputPaths.get(2),
                    "-vf", "scale=" + modelInfo3.getActualWidth() + ":" + modelInfo3.getActualHeight() + ",pad=720:720:" + modelInfo3.getPadLeft() + ":" + modelInfo3.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath3};
            final String[] cmd4 = new String[]{"-i", outputPaths.get(3),
                    "-vf", "scale=" + modelInfo4.getActualWidth() + ":" + modelInfo4.getActualHeight() + ",pad=720:720:" + modelInfo4.getPadLeft() + ":" + modelInfo4.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath4};
            final String[] cmd5 = new String[]{
                    "-i", resizePath1,
                    "-i", resizePath2,
                    "-i", resizePath3,
                    "-i", resizePath4,
                    "-filter_complex", "[0:v:0][0:a:0][1:v:0][1:a:0][2:v:0][2:a:0][3:v:0][3:a:0]concat=n=4:v=1:a=1[outv][outa]",
                    "-map", "[outv]", "-map", "[outa]", "-y", "-preset", "superfast", outputPath
            };
            runFfmpeg(cmd1, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpeg(cmd2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpeg(cmd3, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpeg(cmd4, 12, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            runFfmpeg(cmd5, -1, new MergeCallback() {
                                                @Override
                                                public void onComplete() {
                                                    saveAndFinish();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        } else if (clipCount == 5) {
            Log.e("VideoMergeActivity  -- ", "noSameMerge(boolean full)  5");
            resizePath1 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test1.mp4";
            resizePath2 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test2.mp4";
            resizePath3 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test3.mp4";
            resizePath4 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test4.mp4";
            resizePath5 = FileUtils.getOutputDir(VideoMergeActivity.this) + "/test5.mp4";
            modelInfo1 = videoModels.get(0);
            modelInfo2 = videoModels.get(1);
            modelInfo3 = videoModels.get(2);
            modelInfo4 = videoModels.get(3);
            modelInfo5 = videoModels.get(4);
            outputPath = mp4OutputPath(outputPath);
            final String[] cmd1 = new String[]{"-i", outputPaths.get(0),
                    "-vf", "scale=" + modelInfo1.getActualWidth() + ":" + modelInfo1.getActualHeight() + ",pad=720:720:" + modelInfo1.getPadLeft() + ":" + modelInfo1.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath1};
            final String[] cmd2 = new String[]{"-i", outputPaths.get(1),
                    "-vf", "scale=" + modelInfo2.getActualWidth() + ":" + modelInfo2.getActualHeight() + ",pad=720:720:" + modelInfo2.getPadLeft() + ":" + modelInfo2.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath2};
            final String[] cmd3 = new String[]{"-i", outputPaths.get(2),
                    "-vf", "scale=" + modelInfo3.getActualWidth() + ":" + modelInfo3.getActualHeight() + ",pad=720:720:" + modelInfo3.getPadLeft() + ":" + modelInfo3.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath3};
            final String[] cmd4 = new String[]{"-i", outputPaths.get(3),
                    "-vf", "scale=" + modelInfo4.getActualWidth() + ":" + modelInfo4.getActualHeight() + ",pad=720:720:" + modelInfo4.getPadLeft() + ":" + modelInfo4.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath4};
            final String[] cmd5 = new String[]{"-i", outputPaths.get(4),
                    "-vf", "scale=" + modelInfo5.getActualWidth() + ":" + modelInfo5.getActualHeight() + ",pad=720:720:" + modelInfo5.getPadLeft() + ":" + modelInfo5.getPadTop() + ":Black",
                    "-y", "-preset", "superfast", resizePath5};
            final String[] cmd6 = new String[]{
                    "-i", resizePath1,
                    "-i", resizePath2,
                    "-i", resizePath3,
                    "-i", resizePath4,
                    "-i", resizePath5,
                    "-filter_complex", "[0:v:0][0:a:0][1:v:0][1:a:0][2:v:0][2:a:0][3:v:0][3:a:0][4:v:0][4:a:0]concat=n=5:v=1:a=1[outv][outa]",
                    "-map", "[outv]", "-map", "[outa]", "-y", "-preset", "superfast", outputPath
            };
            runFfmpeg(cmd1, 8, new MergeCallback() {
                @Override
                public void onComplete() {
                    runFfmpeg(cmd2, 9, new MergeCallback() {
                        @Override
                        public void onComplete() {
                            runFfmpeg(cmd3, 11, new MergeCallback() {
                                @Override
                                public void onComplete() {
                                    runFfmpeg(cmd4, 12, new MergeCallback() {
                                        @Override
                                        public void onComplete() {
                                            runFfmpeg(cmd5, 13, new MergeCallback() {
                                                @Override
                                                public void onComplete() {
                                                    runFfmpeg(cmd6, -1, new MergeCallback() {
                                                        @Override
                                                        public void onComplete() {
                                                            saveAndFinish();
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * The path with the .mp4 extension, numbered "(i)" like mergeVideoAction when that name is
     * taken.
     */
    private String mp4OutputPath(String path) {
        String base = path.substring(0, path.lastIndexOf('.'));
        String mp4Path = base + ".mp4";
        // When path already ends in .mp4 the loop stops at once, because mergeVideoAction has
        // already picked a free name for that path.
        for (int i = 1; !mp4Path.equals(path) && FileUtils.exists(mp4Path); i++) {
            mp4Path = base + "(" + i + ").mp4";
        }
        return mp4Path;
    }

    /**
     * Resets per-run state, opens the progress dialog, then runs one trim command per clip, one
     * after another. Completion of the trims leads to onAllTrimmed.
     */
    @SuppressLint("NewApi")
    public void startMerge() {
        // The progress text starts at step 1 for each run; later steps raise it from runFfmpeg and
        // onAllTrimmed.
        currentStep = 1;
        FileUtils.ensureDirectory(this.getExternalCacheDir());
        // The preview is paused so it does not keep playing while the commands run.
        timeLine.pause();
        // One step per trim plus one for the join; a fallback join raises this total further.
        totalSteps = videosToMerge.size() + 1;
        // Determinate dialog whose positive button does nothing; the maximum is set to 100 below
        // so the values runFfmpeg sets are percentages.
        progressDialog = new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .title(getString(R.string.merge_videos))
                .content(getString(R.string.preparing))
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .contentColor(Color.GRAY)
                .positiveColor(Color.BLACK)
                .negativeColor(Color.BLACK)
                .show();

        progressDialog.setMaxProgress(100);
        // Not cancelable, so the user cannot close it while commands run; it closes on failure or
        // after the export.
        progressDialog.setCancelable(false);
        // These resets matter because runFfmpeg's success handler compares finishedCount with the
        // size of outputPaths and picks the next command from trimCommands; values left from an
        // earlier run would end or extend the chain at the wrong point.
        outputPaths.clear();
        trimCommands.clear();
        finishedCount = 0;
        totalDuration = 0;
        List<Boolean> isAudioCompatibles = new ArrayList<>();

        for (int i = 0; i < videosToMerge.size(); i++) {
            String path = videosToMerge.get(i).getPath();
            String extension = "." + FileUtils.getExtension(path);
            // Trimmed copies are named merge_i with the source extension, in the external cache
            // directory when one exists, else in the output directory, where an old copy is
            // deleted first.
            if (this.getExternalCacheDir() != null) {
                String temp = this.getExternalCacheDir().getAbsolutePath() + "/merge_" + i + extension;
                outputPaths.add(temp);
            } else {
                String temp = FileUtils.getOutputDir(this).getAbsolutePath() + "/merge_" + i + extension;
                File tempFile = new File(temp);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                outputPaths.add(temp);
            }
            // Audio compatibility is checked on every source file before any trimming starts.
            isAudioCompatibles.add(isAudioCompatible(path));
        }

        for (int i = 0; i < videosToMerge.size(); i++) {
            boolean isAudioCompatible = isAudioCompatibles.get(i);
            String path = videosToMerge.get(i).getPath();
            String prepareExtension = FileUtils.getExtension(path);
            // Files whose extension contains vob, rmvb or mov are re-encoded to H.264 at 560k into
            // an MP4; with -ss after -i, ffmpeg decodes from the start and discards everything
            // before the start time. The temporary path's extension is switched to mp4 and stored
            // back so the join steps read the converted file.
            if (prepareExtension.contains("vob") || prepareExtension.contains("rmvb") || prepareExtension.contains("mov")) {
                String[] cmd = new String[]{
                        "-y", "-i", path,
                        "-c:v", "libx264", "-preset", "ultrafast", "-b", "560k",
                        "-ss", TrimVideoUtils.formatFfmpegTime(videosToMerge.get(i).getStartMs()),
                        "-t", TrimVideoUtils.formatFfmpegTime(videosToMerge.get(i).getEndMs() - videosToMerge.get(i).getStartMs()),
                        "-f", "mp4", outputPaths.get(i).replace(prepareExtension, "mp4")
                };
                outputPaths.set(i, outputPaths.get(i).replace(prepareExtension, "mp4"));
                trimCommands.add(cmd);
                // Only the first trim starts here; the others wait in trimCommands and are started
                // one by one from the success handler. The callback given to this first trim is
                // passed down the whole chain, so clip 0's branch decides which callback runs when
                // all trims are done.
                if (i == 0) runFfmpeg(cmd, i, new MergeCallback() {
                    @Override
                    public void onComplete() {
                        onAllTrimmed();
                    }
                });
            } else {
                // Other files are cut without re-encoding video: -ss before -i seeks in the input,
                // which with stream copy starts at a keyframe near the start time. Audio is
                // copied, or converted to AAC for clips that isAudioCompatible rejected.
                String[] cmd = new String[]{
                        "-y", "-ss", TrimVideoUtils.formatFfmpegTime(videosToMerge.get(i).getStartMs()),
                        "-i", path,
                        "-t", TrimVideoUtils.formatFfmpegTime(videosToMerge.get(i).getEndMs() - videosToMerge.get(i).getStartMs()),
                        "-vcodec", "copy",
                        "-acodec", isAudioCompatible ? "copy" : "aac",
                        outputPaths.get(i)
                };
                trimCommands.add(cmd);
                if (i == 0) runFfmpeg(cmd, i, new MergeCallback() {
                    @Override
                    public void onComplete() {
                        onAllTrimmed();
                        // This callback also resets the trim counter once onAllTrimmed has started
                        // the join.
                        finishedCount = 0;
                    }
                });
            }
        }
    }

    boolean sameAspect = false;
    boolean sameRotation = false;

    /**
     * Runs once, after the last trim succeeds, and picks a join method from the trimmed files'
     * sizes and rotations.
     */
    public void onAllTrimmed() {
        currentStep++;
        Set<Float> aspectRatios = new HashSet<>();
        Set<Float> videoRotations = new HashSet<>();
        int size = outputPaths.size();
        for (int i = 0; i < size; i++) {
            // Durations come from the chosen ranges, not from the files: clips cut to 4000, 5000
            // and 6000 ms add 15000 to totalDuration.
            totalDuration += (videosToMerge.get(i).getEndMs() - videosToMerge.get(i).getStartMs());
            int[] videoSize = VideoInfoUtils.getVideoSize(outputPaths.get(i), true);
            float videoWidth = videoSize[0] != 0 ? videoSize[0] : 720;
            float videoHeight = videoSize[1] != 0 ? videoSize[1] : 720;
            float videoRotation = videoSize[2];
            // Ratios are compared as exact float values in a set; 1920x1080 and 1280x720 both give
            // the same float, so they count as one ratio.
            aspectRatios.add(videoWidth / videoHeight);
            videoRotations.add(videoRotation);
        }

        if (aspectRatios.size() == 1) {
            sameAspect = true;
        }
        // sameRotation is set from the rotation set, so it is true when all clips share one
        // rotation value.
        if (videoRotations.size() == 1) {
            sameRotation = true;
        }
        // Matching rotation and ratio allows a plain stream-copy join; matching rotation alone
        // goes through TS files with a scale and pad; differing rotations go to the 720x720
        // re-encode.
        if (sameRotation && sameAspect) {
            mergeSameVideos();
        } else if (sameRotation) {
            mergeWithTsFiles(outputPaths.size());
        } else {
            mergeWithoutSameSize(outputPaths.size());
        }
    }

    /**
     * Writes the trimmed paths to a list file under the app's files directory and joins them with
     * ffmpeg's concat demuxer, copying audio and video without re-encoding. A failure here, code
     * 6, makes runFfmpeg fall back to mergeWithoutSameSize.
     */
    public void mergeSameVideos() {
        String baseDir = getFilesDir().getAbsolutePath();
        String epVideos = "/EpVideos/";
        String path = baseDir + epVideos;

        List<String> textList = new ArrayList<>();
        for (int i = 0; i < outputPaths.size(); i++) {
            textList.add(outputPaths.get(i));
        }
        String textName = "ffmpeg_concat.txt";
        ConcatListWriter.write(textList, path, textName);

        // -safe 0 lets the list file hold absolute paths; outputPath keeps the first clip's
        // extension on this route.
        final String[] cmd = new String[]{"-y", "-f", "concat", "-safe", "0",
                "-i", path + textName,
                "-vcodec", "copy", "-acodec", "copy",
                outputPath};
        Log.e("VideoMergeActivity  -- ", "mergeVideos -- SameMerge 1");
        runFfmpeg(cmd, 6, new MergeCallback() {
            @Override
            public void onComplete() {
                Log.e("VideoMergeActivity  -- ", "mergeVideos -- SameMerge 2");
                TCEvents.trackMergeFinish(VideoMergeActivity.this);
                saveAndFinish();
            }
        });
    }

    /**
     * Click handler that starts a merge: it needs at least two clips and a first clip that
     * FileUtils accepts as video, names the output after the first clip, and then calls
     * startMerge.
     */
    public void mergeVideoAction(View view) {
        AppsFlyerEvents.logMergeDone(VideoMergeActivity.this);
        TCEvents.trackMergeBegin(VideoMergeActivity.this);
        Log.d("VideoMergeActivity  -- ", "onselect: merge_begin");
        // Taken from the adapter at click time so the merge follows the current list order after
        // any drags.
        videosToMerge = adapter.getItems();
        if (videosToMerge.size() < 2) {
            Toast toast = Toast.makeText(this, getString(R.string.msg_add_two_videos), Toast.LENGTH_SHORT);
            toast.show();
            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow(toast);
            }
        } else {

            String path = videosToMerge.get(0).getPath();
            String extension = "." + FileUtils.getExtension(path);

            // Only the first clip is checked here; later clips are not tested as video files.
            if (!FileUtils.isVideoFile(videosToMerge.get(0).getPath())) {
                Toast toast = Toast.makeText(this, getString(R.string.no_video_file), Toast.LENGTH_SHORT);
                toast.show();
                if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    TrackHook.trackToastShow(toast);
                }
            } else {
                outputPath = FileUtils.getOutputDir(this) + "/" + videosToMerge.get(0).getName() + "_merge" + extension;
                // For non-VIP users the stored video_count is lowered by one per merge and never
                // goes below zero.
                if (!UserManager.isVip(this)) {
                    if (!("xiaomi").equals("huawei")) {
                        int remind = (int) PrefsUtils.getValue(this, "video_count", 0);
                        if (remind != 0) {
                            remind--;
                            PrefsUtils.putValue(this, "video_count", remind);
                        }
                    }
                }
                String baseName = FileUtils.getBaseName(outputPath);
                // A taken name gets a number: if holiday_merge.mp4 exists, holiday_merge(1).mp4 is
                // tried, then holiday_merge(2).mp4, until a free name is found.
                if (FileUtils.exists(outputPath)) {
                    int i = 1;
                    String temp;
                    do {
                        temp = baseName + "(" + i + ")";
                        i++;
                    } while (FileUtils.exists(FileUtils.getOutputDir(this).getAbsolutePath() + "/" + temp + extension));
                    outputPath = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + temp + extension;
                }
                startMerge();
            }
        }
    }

    public void mergeVideoBack(View view) {
        // Closes the screen without merging.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 520 with RESULT_OK hides adLayout when it is set.
        if (requestCode == 520) {
            if (resultCode == RESULT_OK) {
                if (adLayout != null) {
                    adLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_video_merge);
        // Order matters: initViews creates the views and the LibVLC instance that initVideos uses,
        // and initFfmpeg starts loading the binary before any merge can be requested.
        initViews();
        initVideos();
        initFfmpeg();
        bannerContainer = (FrameLayout) findViewById(R.id.home_banner_view_container);
        adCloseButton = (ImageView) findViewById(com.cysano.xiaomiad.R.id.iv_adclose);
        // The close button hides only the banner container; the ad layout stays in place.
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackHook.onClick(this, v);
                bannerContainer.setVisibility(View.GONE);
            }
        });
        // setupAd comes from BaseAdActivity; the ad callbacks below then set the banner's
        // visibility.
        setupAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the timeline and the LibVLC instance held by this screen.
        super.onDestroy();
        if (timeLine != null) {
            timeLine.destroy();
        }
        if (vlc != null) {
            vlc.release();
        }
    }

    @Override
    public void onAdLoaded(int requestCode) {
        super.onAdLoaded(requestCode);

        // A loaded ad makes the banner visible unless the user is VIP.
        updateAdVisibility();

    }

    @Override
    public void onAdFailed(int requestCode) {
        super.onAdFailed(requestCode);
        // A failed ad hides the banner area for every user.
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdShown(int requestCode) {
        super.onAdShown(requestCode);
        updateAdVisibility();

        // For request 9, the close button is hidden when AdConfig.hideCloseButton is set.
        if (requestCode == 9 && AdConfig.hideCloseButton && getAdContainer() != null) {
            adCloseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewGroup getAdContainer() {
        // Looked up once and cached, since the base class may ask for it more than once.
        if (adContainer == null) {
            adContainer = (RelativeLayout) findViewById(R.id.rl_ad);
        }

        return adContainer;
    }

    public void updateAdVisibility() {
        // VIP users never see the banner; other users see it whenever an ad loads or is shown.
        boolean shouldHide = UserManager.isVip(this);
        if (shouldHide) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the same VIP rule as updateAdVisibility each time the screen resumes, when the
        // banner view exists.
        if (bannerContainer != null) {
            boolean shouldHide = UserManager.isVip(this);
            if (shouldHide) {
                bannerContainer.setVisibility(View.GONE);
            } else {
                bannerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (timeLine != null) {
            // Runs resetTrimmerTask 2000 ms after the screen starts.
            handler.postDelayed(resetTrimmerTask, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback and removes a pending resetTrimmerTask so it cannot run while the screen
        // is stopped.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timeLine != null) {
            timeLine.stop();
        }
        handler.removeCallbacks(resetTrimmerTask);
    }
}
