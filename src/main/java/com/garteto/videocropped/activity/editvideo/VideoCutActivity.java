/*
 * Lets the user mark time ranges in one video and turns them into a single output file with
 * ffmpeg. Each added range becomes a VideoSegment that is kept in step with the clip strip's
 * adapter. With two or more clips, the segments are cut one at a time, each command's success
 * starting the next, and then joined by a concat command. Otherwise the single selected range is
 * cut directly, or the whole file is copied when no end was chosen. Both paths end in
 * openSaveScreen, which exports outputPath and opens the save screen; startTime and endTime come
 * from the trimmer's edit callback.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.cysano.login.user.UserManager;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.activity.model.ClipItem;
import com.garteto.videocropped.activity.touch.SwipeDismissCallback;
import com.garteto.videocropped.adapter.ClipAdapter;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.utils.ConcatListWriter;
import com.garteto.videocropped.utils.ExportTask;
import com.garteto.videocropped.utils.FileUtils;
import com.cysano.adadapter.util.PrefsUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.video_selector.VideoSegment;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import life.knowledge4.videotrimmer.utils.TrimVideoUtils;

public class VideoCutActivity extends BaseVideoCutActivity implements ClipAdapter.ClipListener, OnK4LVideoListener, OnTrimVideoListener {

    private static final String TAG = VideoCutActivity.class.getCanonicalName();

    private RecyclerView recyclerView;
    private ClipAdapter adapter;
    private ImageView dividingLine;

    /**
     * Selection bounds in milliseconds, written by onVideoEditFinished. An endTime of -1 means no
     * range has been chosen yet, which addCutAction rejects and cutVideoAction replaces with the
     * full video duration.
     */
    private long startTime = 0;
    private long endTime = -1;
    private long duration2 = 0;
    /**
     * The same list object is handed to the adapter in onCreate, so the adapter reads and changes
     * this list directly.
     */
    private List<ClipItem> clips = new ArrayList<>();
    /**
     * Holds one entry per clip in the strip, in the same order, so a strip position can be used as
     * an index here. onItemMove and onClipDelete keep the two lists aligned.
     */
    private ArrayList<VideoSegment> segments = new ArrayList<>();
    /**
     * Only ever increments, so each temporary segment file gets a new number even after clips are
     * deleted.
     */
    private int clipsAdded = 0;

    /**
     * Progress dialog for the single-range path. The multi-clip path reports through the base
     * class's progressDialog instead.
     */
    private MaterialDialog cutProgressDialog = null;
    private float firstPartTime = 0;
    private float secondPartTime = 0;
    private float thirdPartTime = 0;
    private float fourthPartTime = 0;

    /**
     * Destination of the export. initViews sets a default "_crop" name used by the merge path, and
     * startCutting replaces it for the single-range path.
     */
    private String outputPath = "";

    String audioMime = "audio/3gpp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut1);
        setupPlayer(VideoCutActivity.this);
        UiUtils.setTransparentStatusBar(VideoCutActivity.this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter reports moves, deletes and selections back through the ClipListener methods
        // below.
        adapter = new ClipAdapter(getClips());
        adapter.setClipListener(this);
        recyclerView.setAdapter(adapter);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        recyclerView.setItemAnimator(itemAnimator);

        dividingLine = (ImageView) findViewById(R.id.dividingLine);

        // Swiping a clip goes through the adapter, which reaches onClipDelete, where the user must
        // confirm.
        SwipeDismissCallback callback = new SwipeDismissCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A failure while dismissing is swallowed so that the trimmer and libVLC below are still
        // released.
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
        }

        if (videoTrimmer != null) {
            videoTrimmer.destroy();
        }
        if (libVLC != null) {
            libVLC.release();//libvlc
        }
    }

    @Override
    public void onTrimStarted() {
    }

    /**
     * The index decides what completion means. Segment cuts use 0 to size-1; each but the last
     * starts the next cut, and the last one starts the merge through the callback. The merge runs
     * with index == size, which tracks the finish, deletes the temporary segments and opens the
     * save screen.
     */
    private void runClipCommand(final String[] cmd, final int i, final CompletionCallback completionCallback) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    Log.d(TAG, "onSuccess: " + message);
                    // With three segments, the successes of index 0 and 1 cut indices 1 and 2. The
                    // success of index 2 calls the callback, which is mergeVideos, and that in
                    // turn runs this method with index 3.
                    if (i < segments.size() - 1) {
                        cutClip(i + 1);
                    }
                    if (i == segments.size() - 1) {
                        completionCallback.onComplete();
                    }
                    if (i == segments.size()) {
                        AnalyticsEvents.TCEvents.trackCropFinish(VideoCutActivity.this);
                        completionCallback.onComplete();
                        openSaveScreen();
                    }
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    Log.d(TAG, "onProgress: " + message);

                    float second = parseTime(message);
                    // Progress is measured against the whole source duration, not the segment
                    // length. So each cut and the merge each fill the bar only in proportion to
                    // their own span.
                    float durationSeconds = duration / 1000;
                    double s = (second / durationSeconds);

                    int percent = (int) (s * 100);
                    if (progressDialog != null)
                        progressDialog.setProgress(percent);
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.v("onFailure", "i= ________" + i);
                    Log.v("onFailure", message);
                    android.widget.Toast.makeText(VideoCutActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
                    try {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void onVideoPrepared() {

    }

    // Audio of this MIME type is re-encoded instead of stream-copied
    private boolean canCopyAudio(String fileName) {
        // Every track is checked, and one matching audio track is enough to refuse copying. A
        // failure to open the file also returns false, so the caller falls back to encoding audio
        // as aac.
        boolean canCopy = true;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(fileName);
            int numTracks = extractor.getTrackCount();
            MediaFormat format;
            for (int i = 0; i < numTracks; ++i) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                Log.e(TAG, mime + "");
                if (audioMime.equals(mime)) {
                    canCopy = false;
                }
            }
            extractor.release();
        } catch (Exception e) {
            extractor.release();
            canCopy = false;
        }
        return canCopy;
    }

    private void runCropCommand(final String[] cmd, final int i, final CutCallback completionCallback) {
        try {
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    AnalyticsEvents.TCEvents.trackCropFinish(VideoCutActivity.this);
                    Log.d(TAG, "onSuccess: " + message);
                    openSaveScreen();
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    Log.d(TAG, "onProgress: " + message);


                    // Only ffmpeg status lines that carry both a time and a bitrate give a
                    // position to parse. Other output is only logged.
                    if (message.indexOf("time=") != -1 && message.indexOf(" bitrate") != -1) {
                        if (i == 0) {
                            firstPartTime = parseTime(message);
                            // The selection length is divided as a long, in whole seconds. For
                            // example, 2000 to 12750 ms gives 10, so a parsed 5.0 s shows as 50
                            // percent.
                            float second = (firstPartTime / ((endTime - startTime) / 1000));
                            int percent = (int) (second * 100);
                            cutProgressDialog.setProgress(percent);
                        } else if (i == 1) {
                            secondPartTime = parseTime(message);
                            float s = (secondPartTime / (endTime / 1000));

                            int percent = (int) (s * 100);
                            cutProgressDialog.setProgress(percent);
                        } else if (i == 2) {
                            thirdPartTime = parseTime(message);
                            float s = (thirdPartTime / (endTime / 1000));

                            int percent = (int) (s * 100);
                            cutProgressDialog.setProgress(percent);
                        } else if (i == 3) {
                            fourthPartTime = parseTime(message);
                            float second = (fourthPartTime / ((endTime - startTime) / 1000));
                            int percent = (int) (second * 100);
                            cutProgressDialog.setProgress(percent);
                        }else if (i == 5) {
                            fourthPartTime = parseTime(message);
                            float second = (fourthPartTime / (duration2 / 1000));
                            int percent = (int) (second * 100);
                            cutProgressDialog.setProgress(percent);
                        } else if (i == 10) {
                            secondPartTime = parseTime(message);
                            float second = (secondPartTime / ((endTime - startTime) / 1000));
                            int percent = (int) (second * 100);
                            cutProgressDialog.setProgress(percent);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.v("onFailure", message);
                    TCAgent.onEvent(VideoCutActivity.this, "crop_failure" + i, message);
                    android.widget.Toast.makeText(VideoCutActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT).show();
                    if (cutProgressDialog != null)
                        cutProgressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            TCAgent.onError(VideoCutActivity.this, e);
            if (cutProgressDialog != null)
                cutProgressDialog.dismiss();
        }
    }

    /**
     * The concat demuxer reads a text file listing the segment paths in their current order. That
     * order is whatever onItemMove left, so the merged video follows the strip's order.
     */
    void mergeVideos() {
        String dir = getFilesDir().getAbsolutePath() + "/EpVideos/";

        List<String> paths = new ArrayList<>();
        for (int i = 0; i < segments.size(); i++) {
            paths.add(segments.get(i).getPath());
        }

        ConcatListWriter.write(paths, dir, "ffmpeg_concat.txt");

        // This is the same directory and file name passed to ConcatListWriter above, so the
        // command reads the list that was just written.
        final String CONCAT_PATH = getFilesDir().getAbsolutePath() + "/EpVideos/";
        final String CONCAT_LIST_FILE = "ffmpeg_concat.txt";
        final String concatFileFullPath = CONCAT_PATH + CONCAT_LIST_FILE;

        // the actual command -f concat tells ffmpeg video joining (contatenation) is being called here
        // merging only, no transcoding happening here thus no -c:a
        String[] concatCmd = new String[]{"-y", "-f", "concat", "-safe", "0", "-i", concatFileFullPath, "-c", "copy", outputPath};
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
        }

        // Passing segments.size() as the index selects the merge branch in runClipCommand. That
        // branch runs this callback to delete the segment files before opening the save screen.
        runClipCommand(concatCmd, segments.size(), new CompletionCallback() {
            @Override
            public void onComplete() {
                for (int i = 0; i < segments.size(); i++) {
                    FileUtils.deleteFile(new File(segments.get(i).getPath()));
                }
            }
        });
    }

    private void cutClips() {
        // This shows the base class's progressDialog, which runClipCommand updates and dismisses.
        showProgressDialog(VideoCutActivity.this, getString(R.string.clip_ing));
        cutClip(0);
    }

    // ffmpeg runs one command at a time, so each segment's success cuts the next one.
    private void cutClip(int i) {
        // Any earlier file at this segment's path is removed first, so ffmpeg writes a fresh file.
        File file = new File(segments.get(i).getPath());
        if (file.exists()) {
            file.delete();
        }
        // Times keep their milliseconds. For example, 12 750 ms becomes "00:00:12.750".
        // "-ss" before "-i" seeks the input, and with "-c copy" the cut lands on keyframes.
        String[] complexCommand = {"-ss", TrimVideoUtils.formatFfmpegTime(segments.get(i).getStartMs()),
                "-i", videoPath,
                "-t", TrimVideoUtils.formatFfmpegTime(segments.get(i).getEndMs() - segments.get(i).getStartMs()),
                "-c", "copy",
                segments.get(i).getPath()};
        runClipCommand(complexCommand, i, new CompletionCallback() {
            @Override
            public void onComplete() {
                mergeVideos();
            }
        });
    }

    private void showCutProgressDialog(String message) {
        // The dialog is determinate and runs from 0 to 100, matching the percentages
        // runCropCommand computes. It cannot be dismissed by the user; only success, failure or
        // export completion closes it.
        cutProgressDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.video_clip))
                .content(message)
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .contentColor(Color.GRAY)
                .positiveColor(Color.BLACK)
                .negativeColor(Color.BLACK)
                .show();

        cutProgressDialog.setMaxProgress(100);
        cutProgressDialog.setCancelable(false);
    }

    private List<ClipItem> getClips() {
        return clips;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Shifting by adjacent swaps moves one item and keeps the others in order. For example,
        // moving from 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A]. This mirrors the reorder
        // in the strip.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(segments, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(segments, i, i - 1);
            }
        }
    }

    @Override
    public void onVideoEditAction(boolean isLeftTrim) {
        dividingLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoEditFinished(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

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
    public void onClipDelete(final int position) {
        // Nothing is removed unless the user confirms with OK.
        new MaterialDialog.Builder(this)
                .content(getString(R.string.msg_delete_the_item))
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int pos = position;
                        dialog.dismiss();
                        // A position equal to the list size is moved to the last index. Then the
                        // same index is removed from both the adapter and segments, which keeps
                        // them aligned.
                        if (position == segments.size()) {
                            pos = position - 1;
                        }
                        adapter.removeClip(pos);
                        segments.remove(pos);
                    }
                })
                .negativeText(android.R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .canceledOnTouchOutside(true)
                .show();
    }

    @Override
    public void initViews() {
        // Builds the default output name from the source, for example movie.mp4 becomes
        // movie_crop.mp4 in the output directory. It deletes any file already there.
        String fileExtn = "." + FileUtils.getExtension(videoPath);
        outputPath = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + FileUtils.getBaseName(videoPath) + "_crop" + fileExtn;

        File file = new File(outputPath);

        if (file.exists())
            file.delete();
    }

    @Override
    protected void initData() {

    }

    public void addCutAction(View view) throws IOException {
        // Both bounds still at their start values mean the trimmer never reported a selection.
        if (startTime == 0 && endTime <= 0) {
            android.widget.Toast.makeText(this, getString(R.string.please_pick_time), Toast.LENGTH_SHORT).show();
            return;
        }
        VideoSegment segment = new VideoSegment();
        segment.setStartMs(startTime);
        segment.setEndMs(endTime);
        // The temporary name is numbered by the clips added so far, so a deleted clip's number is
        // not reused, and keeps the source extension, so the later stream-copy concat stays in the
        // same container.
        segment.setPath(FileUtils.getOutputDir(this).getAbsolutePath() + "/" + "temple_cut" + clipsAdded++ + "." + FileUtils.getExtension(videoPath));
        segments.add(segment);
        // The strip shows a frame at the clip's start and a label with the clip's length, endTime
        // minus startTime.
        Bitmap bitmap = videoTrimmer.getThumbnail(startTime);
        adapter.addClip(bitmap, TrimVideoUtils.stringForTime(endTime - startTime));
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void cutVideoAction(View view) {
        AnalyticsEvents.AppsFlyerEvents.logCropDone(VideoCutActivity.this);
        AnalyticsEvents.TCEvents.trackCropBegin(VideoCutActivity.this);
        // Two or more clips in the strip select the cut-and-merge path. Fewer clips fall back to
        // cutting only the current trimmer selection.
        if (adapter.getItems().size() >= 2) {
            if (FileUtils.getExtension(outputPath).contains("rmvb")) {
                android.widget.Toast.makeText(this, getString(R.string.can_not_support_video), Toast.LENGTH_LONG).show();
            } else {
                cutClips();
            }
        } else {
            if (videoTrimmer == null) {
                android.widget.Toast.makeText(this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG).show();
            } else {
                if (!UserManager.isVip((Context) this) && !"xiaomi".equals("huawei")) {
                    // The stored count is lowered by one per cut and stops at zero, never going
                    // negative.
                    int count = (Integer) PrefsUtils.getValue(this, "video_count", 0);
                    if (count != 0) {
                        count--;
                        PrefsUtils.putValue(this, "video_count", count);
                    }
                }

                // With no range reported, the cut covers up to the end of the video.
                if (endTime < 0) {
                    endTime = videoTrimmer.getVideoDuration();
                }
                FileUtils.deleteFile(getExternalCacheDir());
                startCutting();
            }
        }
    }

    public void cutVideoBack(View view) {
        finish();
    }

    public void startCutting() {
        String fileExtn = "." + FileUtils.getExtension(videoPath);
        // The name encodes the range in whole seconds. For example, movie.mp4 with 12750 to 30200
        // ms becomes movie_12_30.mp4.
        outputPath = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + FileUtils.getBaseName(videoPath) + "_" + startTime / 1000 + "_" + endTime / 1000 + fileExtn;
        String oName = FileUtils.getBaseName(outputPath);

        if (FileUtils.exists(outputPath)) {
            // Numbers are tried from 1 upward until a free name is found. For example, if
            // movie_12_30.mp4 and movie(1)_12_30.mp4 exist, the output is movie(2)_12_30.mp4.
            int i = 1;
            while (true) {
                String tempName = oName + "(" + i + ")";
                String tempPath = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + tempName + "_" + startTime / 1000 + "_" + endTime / 1000 + fileExtn;
                if (!FileUtils.exists(tempPath)) {
                    break;
                }
                i++;
            }
            oName = oName + "(" + i + ")";
            outputPath = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + oName + "_" + startTime / 1000 + "_" + endTime / 1000 + fileExtn;
        }

        videoTrimmer.pause();
        showCutProgressDialog(getString(R.string.clip_ing));
        cutProgressDialog.setMaxProgress(100);
        cutProgressDialog.setCancelable(false);

        final boolean canCopy = canCopyAudio(videoPath);
        // Without an end time, the source is copied byte for byte instead of being run through
        // ffmpeg.
        if (endTime <= 0) {
            copyFile(videoPath, outputPath, new CompletionCallback() {
                @Override
                public void onComplete() {
                    AnalyticsEvents.TCEvents.trackCropFinish(VideoCutActivity.this);
                    openSaveScreen();
                }
            });
        } else if (FileUtils.getExtension(outputPath).contains("rmvb")) {
            cutProgressDialog.setContent(getString(R.string.msg_video_decode_waiting));
            // This path writes to one fixed mp4 name, replacing any earlier file there, rather
            // than the numbered name built above.
            outputPath = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + "_crop" + ".mp4";

            File file = new File(outputPath);
            if (file.exists())
                file.delete();

            // Here "-ss" comes after "-i", so ffmpeg decodes up to the start point instead of
            // seeking by keyframe. The video is re-encoded with libx264 at a fixed 2000k bitrate
            // into mp4.
            String[] temp = {"-i", videoPath,
                    "-c:v", "libx264",
                    "-strict", "-2",
                    "-b", "2000k",
                    "-ss", TrimVideoUtils.formatFfmpegTime(startTime),
                    "-t", TrimVideoUtils.formatFfmpegTime(endTime - startTime),
                    "-f", "mp4",
                    outputPath};
            runCropCommand(temp, 0, new CutCallback() {

            });
        } else {
            // Video is always stream-copied. Audio is copied only when canCopyAudio allowed it,
            // and is otherwise encoded to aac.
            String[] complexCommand = {"-ss", TrimVideoUtils.formatFfmpegTime(startTime),
                    "-i", videoPath,
                    "-t", TrimVideoUtils.formatFfmpegTime(endTime - startTime),
                    "-vcodec", "copy",
                    "-acodec", canCopy ? "copy" : "aac",
                    outputPath};
            runCropCommand(complexCommand, 0, new CutCallback() {

            });
        }
    }

    private void openSaveScreen() {
        if (cutProgressDialog != null) {
            cutProgressDialog.setContent(getString(R.string.msg_save_wait));
        }

        FileUtils.deleteFile(getExternalCacheDir());
        // The export runs before the next screen is opened. Only its finish callback dismisses the
        // dialog, starts SaveActionsActivity with the output path and cut type under request 1004,
        // and closes this activity.
        new ExportTask(this, outputPath, new ExportTask.ExportCallback() {
            @Override
            public void onExportFinished() {
                if (cutProgressDialog != null)
                    cutProgressDialog.dismiss();

                AnalyticsEvents.TCEvents.trackCropSaveToMyVideo(VideoCutActivity.this);

                Intent intent = new Intent(VideoCutActivity.this, SaveActionsActivity.class);
                intent.putExtra("selectedVideo", outputPath);
                intent.putExtra("type", cutType);
                UiUtils.startActivityWithRequest(VideoCutActivity.this, intent, 1004);

                finish();
            }
        });
    }

    private static final int BUF_SIZE = 1444;

    /**
     * Copies in BUF_SIZE chunks and calls the callback only after both streams are closed. If the
     * source file does not exist, neither the callback nor the failure toast runs.
     */
    public void copyFile(String oldPath, String newPath, CompletionCallback completionCallback) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int bytesum = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                inStream = new FileInputStream(oldPath); //读入原文件
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[BUF_SIZE];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    bytesum += length;
                    System.out.println(bytesum);
                    fs.write(buffer, 0, length);
                }
                inStream.close();
                fs.close();
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
            }
        } catch (Exception e) {
            android.widget.Toast.makeText(this, getString(R.string.copy_file_failed), Toast.LENGTH_SHORT).show();
            if (cutProgressDialog != null)
                cutProgressDialog.dismiss();
            e.printStackTrace();
            try {
                if (inStream != null) inStream.close();
                if (fs != null) fs.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * runCropCommand takes this marker but finishes through openSaveScreen directly, so the empty
     * implementations passed to it carry no behaviour.
     */
    private interface CutCallback {
    }

    @Override
    public void onClipSelected(int position) {
        // Positions without a matching segment are ignored. A valid tap seeks the trimmer to that
        // clip's start.
        if (position < segments.size()) {
            VideoSegment segment = segments.get(position);
            videoTrimmer.setCurrentTimePlay(segment.getStartMs());
        }
    }
}
