/*
 * Splits the loaded video into two files at a point chosen on the trimmer. onVideoEditFinished
 * stores the split time in startPosition. divideVideoAction opens a name dialog, and an accepted
 * name builds two VideoSegment entries in segments and calls cutSegment(0). Each cut runs one
 * FFmpeg stream copy through runFfmpeg; success on segment 0 chains into cutSegment(1), and
 * success on segment 1 exports both files and opens MyVideoActivity. The progress dialog shown
 * before the first cut stays up across both cuts until a failure or the end of the export.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tracking.sdk.aop.hook.TrackHook;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.utils.ExportTask;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.VideoSegment;

import java.util.ArrayList;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.utils.TrimVideoUtils;

public class VideoDivideActivity extends BaseVideoCutActivity implements OnK4LVideoListener {
    /**
     * Split time in milliseconds, set by the trimmer callback; while it is still 0 the first
     * segment spans zero milliseconds.
     */
    private long startPosition = 0;
    /**
     * Path of the first segment: onCreate gives it a default, and onInput replaces it with the
     * name the user accepted before any cut runs.
     */
    private String outputPath;
    /**
     * Holds two entries once a name is accepted: index 0 covers the start up to the split, index 1
     * the split up to the end; cutSegment reads them by index.
     */
    private ArrayList<VideoSegment> segments = new ArrayList<>();

    /**
     * Fired once the cut for index 1 has succeeded, meaning both segment files have been written.
     */
    public interface OnSaveReadyListener {
        void onComplete();
    }
    /**
     * Runs one cut asynchronously, and index decides what success does: for index 0 the given
     * listener is not called, because success at once starts the cut for index 1, whose own
     * listener then finishes the job.
     */
    private void runFfmpeg(String[] commands, final int index, final OnSaveReadyListener listener) {
        try {
            ffmpeg.execute(commands, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    if (index == 0) {
                        cutSegment(1);
                    } else {
                        listener.onComplete();
                    }
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    float x = parseTime(s);
                    // duration is in milliseconds, so duration / 1000 is in seconds; with duration
                    // 40000 and a parsed time of 10, progress is 25. Both cuts are measured
                    // against the length of the whole video, not of the segment.
                    int progress = (int) (x / (duration / 1000) * 100);
                    progressDialog.setProgress(progress);
                }

                @Override
                public void onFailure(String s) {
                    // A failed cut ends the chain: the dialog is dismissed and no later cut or
                    // export runs.
                    super.onFailure(s);
                    Log.d("", "onFailure: " + s);
                    Toast toast = Toast.makeText(VideoDivideActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT);
                    toast.show();
                    // let the tracking agent record the shown toast
                    if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        TrackHook.trackToastShow(toast);
                    }
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a stream-copy command for segments[index] that writes to that segment's own path,
     * then hands it to runFfmpeg.
     */
    private void cutSegment(int index) {
        // Times keep their milliseconds: start 12500 and end 30000 give "-ss 00:00:12.500" and
        // "-t 00:00:17.500". With -ss before -i the
        // input is seeked, and "-c copy" re-encodes nothing, so the cut falls on a keyframe near
        // the requested time.
        String[] command = { "-ss",TrimVideoUtils.formatFfmpegTime(segments.get(index).getStartMs()), "-i", videoPath,
                "-t", TrimVideoUtils.formatFfmpegTime(segments.get(index).getEndMs() - segments.get(index).getStartMs()),
                "-c", "copy",
                segments.get(index).getPath()};
        // Only the index 1 run ever calls this listener, after both files exist.
        runFfmpeg(command, index, new OnSaveReadyListener() {
            @Override
            public void onComplete() {
                progressDialog.setContent(getString(R.string.msg_save_wait));
                // The first export has no callback, so navigation waits only on the second export
                // and does not wait for this one to finish.
                new ExportTask(VideoDivideActivity.this, segments.get(0).getPath(), null);
                new ExportTask(VideoDivideActivity.this, segments.get(1).getPath(), new ExportTask.ExportCallback() {
                    @Override
                    public void onExportFinished() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(VideoDivideActivity.this, MyVideoActivity.class);
                        // Tells MyVideoActivity that two new videos were produced; the activity is
                        // started with request code 1004 and this screen is then finished.
                        intent.putExtra("SelectedCount", 2);
                        UiUtils.startActivityWithRequest(VideoDivideActivity.this, intent, 1004);
                        finish();
                    }
                });
            }
        });

    }

    /**
     * Suggests a free file name in the output directory and asks the user to confirm or edit it;
     * only a non-empty name that does not exist yet starts the split.
     */
    private void showNameDialog() {
        String ext = "."+FileUtils.getExtension(videoPath);
        String outPath = FileUtils.getOutputDir(this)+"/"+FileUtils.getBaseName(videoPath)+ext;
        String oriName = FileUtils.getBaseName(videoPath);
        // With clip.mp4 as input and clip.mp4 and clip(1).mp4 already in the output directory, the
        // loop settles on clip(2), which prefills the input field.
        String newFileName = oriName;
        // append "(n)" until the name is free
        if (FileUtils.exists(outPath)) {
            int index = 1;
            while (true) {
                newFileName = oriName+"("+index+")";
                outPath = FileUtils.getOutputDir(this)+"/"+newFileName+ext;
                if (!FileUtils.exists(outPath)) {
                    break;
                }
                index ++;
            }
        }
        hintDialog =  new MaterialDialog.Builder(this)
                .title(getString(R.string.video_clip))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText(getString(R.string.button_cancel))
                .input(getString(R.string.pic_name), newFileName, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String outputName = input.toString();
                        String ext = "."+FileUtils.getExtension(videoPath);
                        // An empty name is rejected with a toast, and the dialog callback ends
                        // without cutting.
                        if (!outputName.equals("")) {
                            String outPath = FileUtils.getOutputDir(VideoDivideActivity.this).getAbsolutePath()+"/"+outputName+ext;
                            // The typed name is checked again because the user may replace the
                            // suggestion with a name that is taken; in that case nothing is cut.
                            if (FileUtils.exists(outPath)) {
                                Toast toast = Toast.makeText(VideoDivideActivity.this, getString(R.string.same_file_name), Toast.LENGTH_SHORT);
                                toast.show();
                                if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                    TrackHook.trackToastShow(toast);
                                }
                            } else {
                                outputPath = FileUtils.getOutputDir(VideoDivideActivity.this).getAbsolutePath()+"/"+outputName+ext;
                                // The second segment goes beside the first with a _divide suffix,
                                // for example name.mp4 and name_divide.mp4.
                                String tmpPath = FileUtils.getOutputDir(VideoDivideActivity.this).getAbsolutePath()+"/"+outputName+"_divide"+ext;
                                VideoSegment segment1 = new VideoSegment();
                                segment1.setStartMs(0);
                                segment1.setEndMs(startPosition);
                                segment1.setPath(outputPath);
                                // Cleared before adding, so repeated confirmations never grow the
                                // list past two entries.
                                segments.clear();
                                segments.add(segment1);
                                VideoSegment segment2 = new VideoSegment();
                                segment2.setStartMs(startPosition);
                                // The second segment runs to the duration the trimmer reports.
                                segment2.setEndMs(videoTrimmer.getVideoDuration());
                                segment2.setPath(tmpPath);
                                segments.add(segment2);
                                // The dialog must exist before cutSegment, because the FFmpeg
                                // callbacks update and dismiss progressDialog.
                                showProgressDialog(VideoDivideActivity.this, getString(R.string.cutting));
                                cutSegment(0);
                            }
                        } else {
                            Toast toast = Toast.makeText(VideoDivideActivity.this, getString(R.string.file_not_empty), Toast.LENGTH_SHORT);
                            toast.show();
                            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                TrackHook.trackToastShow(toast);
                            }
                        }
                    }
                }).show();
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_divide);
        setupPlayer(this);
        // Default output path; onInput overwrites it before any cut uses it.
        outputPath = FileUtils.getOutputDir(this).getAbsolutePath()+"/divide.mp4";
        videoTrimmer.setRangeSeekBarStyle(1);
        // Registers this activity so onVideoEditFinished receives the chosen split point.
        videoTrimmer.setOnK4LVideoListener(this);
    }

    @Override
    public void onVideoEditFinished(long start, long end) {
        // Only the start of the selected range is kept; end is ignored because the second segment
        // always runs to the video's end.
        startPosition = start;
    }

    @Override
    public void replayVideoBack(View v) {
        finish();
    }

    public void divideVideoAction(View v) {
        // The event is logged when the dialog opens, before the user confirms a name.
        AnalyticsEvents.AppsFlyerEvents.logDivideDone(this);
        showNameDialog();
    }
}
