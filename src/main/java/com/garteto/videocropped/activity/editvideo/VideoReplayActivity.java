/*
 * Produces a copy of the loaded video with both picture and sound reversed, and lets the user
 * preview it before saving. initViews picks a free output path, and replayVideoAction runs FFmpeg
 * with reverse filters, but only on clips shorter than one minute. The success handler loads the
 * result into the trimmer and sets converted. goNext requires converted, exports outputPath and
 * opens SaveActionsActivity.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.sdk.aop.hook.TrackHook;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.utils.ExportTask;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.UiUtils;

import org.videolan.libvlc.Media;

public class VideoReplayActivity extends BaseVideoCutActivity {
    /**
     * Chosen once in initViews and then reused by the FFmpeg command, the preview and the export,
     * so all three refer to the same file.
     */
    private String outputPath;
    private Button nextButton;
    private TextView statusText;
    /**
     * Set only when the reverse command succeeds; goNext refuses to export until then.
     */
    private boolean converted;

    @Override
    public void initViews() {
        String ext = "."+FileUtils.getExtension(videoPath);
        // For clip.mp4 the first candidate is clip_replay.mp4, then clip_replay(1).mp4,
        // clip_replay(2).mp4 and so on; oriName comes from the candidate, so the _replay suffix is
        // kept.
        outputPath = FileUtils.getOutputDir(this).getAbsolutePath()+"/"+FileUtils.getBaseName(videoPath)+"_replay" + ext;
        String oriName = FileUtils.getBaseName(outputPath);
        String newFileName = oriName;
        // append "(n)" until the name is free
        if (FileUtils.exists(outputPath)) {
            int index = 1;
            while (true) {
                newFileName = oriName+"("+index+")";
                outputPath = FileUtils.getOutputDir(this).getAbsolutePath()+"/"+newFileName+ext;
                if (!FileUtils.exists(outputPath)) {
                    break;
                }
                index ++;
            }
        }
    }

    @Override
    protected void initData() {
        videoTrimmer.setVideoInformationVisibility(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_replay);
        setupPlayer(this);
        // onSuccess switches these views: the status text and the action view are hidden and the
        // next button is shown.
        nextButton = (Button)findViewById(R.id.next_btn);
        statusText = (TextView)findViewById(R.id.daofangshengcheng);
    }

    @Override
    public void replayVideoBack(View v) {
        finish();
    }

    public void replayVideoAction(final View v) {
        // duration is in milliseconds, so 60000 is one minute; a clip of that length or longer
        // gets a long toast, and no command runs.
        if (duration >= 60000) {
            Toast toast = Toast.makeText(this, "\u4e3a\u4e86\u4f18\u5316\u7528\u6237\u4f53\u9a8c,\u5012\u653e\u529f\u80fd\u6682\u65f6\u53ea\u652f\u63011\u5206\u949f\u4ee5\u4e0b\u7684\u89c6\u9891,\u8bf7\u88c1\u526a\u540e\u518d\u64cd\u4f5c", Toast.LENGTH_LONG);
            toast.show();
            // let the tracking agent record the shown toast
            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow(toast);
            }
            return;
        }
        // The event is logged only after the length check has passed.
        AnalyticsEvents.AppsFlyerEvents.logRewindDone(this);
        showProgressDialog(this, getString(R.string.produce_ing));
        try {
            // Applies reverse to the first input's video and areverse to its audio, and maps just
            // those two filtered streams into the output file.
            String[] command = { "-i", videoPath, "-filter_complex", "[0:v]reverse[v];[0:a]areverse[a]", "-map", "[v]", "-map", "[a]", "-preset", "superfast", outputPath };
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    converted = true;
                    String outPath = "file://"+outputPath;
                    // The reversed file is parsed with libVLC to get its own duration for the
                    // trimmer, and the Media is released right after setVideo.
                    Media m = new Media(libVLC, Uri.parse(outPath));
                    m.parse();
                    long duration = m.getDuration();
                    videoTrimmer.setVideo(outputPath, duration);
                    m.release();
                    Toast toast = Toast.makeText(VideoReplayActivity.this, getString(R.string.done_and_can_review), Toast.LENGTH_SHORT);
                    toast.show();
                    if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        TrackHook.trackToastShow(toast);
                    }
                    // v is the view that started the conversion; hiding it along with the status
                    // text leaves the next button as the way forward.
                    v.setVisibility(View.INVISIBLE);
                    statusText.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                }

                @Override
                public void onProgress(String s) {
                    float x = parseTime(s);
                    // Same scale as the other cut screens: with duration 30000 and a parsed time
                    // of 15, progress is 50. At 100 the dialog title switches to a fixed message.
                    int progress = (int) (x / (duration / 1000) * 100);
                    progressDialog.setProgress(progress);
                    if (progress == 100) {
                        progressDialog.setTitle("\u6b63\u5728\u8f6c\u6362\u683c\u5f0f,\u8bf7\u8010\u5fc3\u7b49\u5f85....");
                    }
                }

                @Override
                public void onFailure(String s) {
                    // converted stays false on failure, so goNext still refuses to export.
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(VideoReplayActivity.this, getString(R.string.can_not_support_video)+"\u8bf7\u91cd\u65b0\u9009\u62e9\u97f3\u9891", Toast.LENGTH_SHORT);
                    toast.show();
                    if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        TrackHook.trackToastShow(toast);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast toast = Toast.makeText(this, getString(R.string.can_not_support_video)+"\u8bf7\u91cd\u65b0\u9009\u62e9\u97f3\u9891", Toast.LENGTH_SHORT);
            toast.show();
            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow(toast);
            }
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    public void goNext(View v) {
        // Blocks the export until a reversed file exists.
        if (!converted) {
            Toast toast = Toast.makeText(this, getString(R.string.msg_nothing), Toast.LENGTH_SHORT);
            toast.show();
            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow(toast);
            }
        } else {
            progressDialog.setContent(getString(R.string.msg_save_wait));
            // The next screen is opened only from the export callback, carrying outputPath and the
            // base class's cutType under the keys selectedVideo and type.
            new ExportTask(this, outputPath, new ExportTask.ExportCallback() {
                @Override
                public void onExportFinished() {
                    progressDialog.dismiss();
                    Intent intent = new Intent(VideoReplayActivity.this, SaveActionsActivity.class);
                    intent.putExtra("selectedVideo", outputPath);
                    intent.putExtra("type", cutType);
                    UiUtils.startActivityWithRequest(VideoReplayActivity.this, intent, 1004);
                    finish();
                }
            });
        }

    }
}
