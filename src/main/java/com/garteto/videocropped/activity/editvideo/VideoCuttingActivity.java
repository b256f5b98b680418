package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tracking.sdk.aop.hook.TrackHook;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.model.VideoModel;
import com.garteto.videocropped.utils.ExportTask;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.utils.VideoInfoUtils;

/**
 * Changes the frame shape of a video: the picture is scaled to fit the chosen shape (1:1, 16:9,
 * 9:16 or 4:3, short side 720) and padded with black, then the result is exported.
 */
public class VideoCuttingActivity extends BaseVideoCutActivity {
    private String outputPath;
    private RadioGroup sizeGroup;

    @Override
    public void initViews() {
        // The output name is the source base name plus "_size", with "(n)" appended until free:
        // clip_size.mp4, then clip_size(1).mp4.
        String ext = "."+FileUtils.getExtension(videoPath);
        outputPath = FileUtils.getOutputDir(this).getAbsolutePath()+"/"+FileUtils.getBaseName(videoPath)+"_size" + ext;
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
        setVideoInfoVisible(false);
        sizeGroup = (RadioGroup)findViewById(R.id.size_group);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cutting);
        setupPlayer(this);
    }

    /**
     * Scales the picture to fit frameWidth x frameHeight and centres it: a 320x240 clip in a
     * 1280x720 frame becomes 960x720 with padLeft 160.
     */
    private VideoModel fitInFrame(int frameWidth, int frameHeight) {
        int[] videoSize = VideoInfoUtils.getVideoSize(videoPath, true);
        // A dimension that reads as 0 falls back to 720, as in VideoMergeActivity.
        float videoWidth = videoSize[0] != 0 ? videoSize[0] : 720;
        float videoHeight = videoSize[1] != 0 ? videoSize[1] : 720;
        float scale = Math.min(frameWidth / videoWidth, frameHeight / videoHeight);
        VideoModel videoModel = new VideoModel();
        videoModel.setActualWidth((int) (videoWidth * scale));
        videoModel.setActualHeight((int) (videoHeight * scale));
        videoModel.setPadLeft((frameWidth - videoModel.getActualWidth()) / 2);
        videoModel.setPadTop((frameHeight - videoModel.getActualHeight()) / 2);
        return videoModel;
    }

    public void sizeVideoAction(View v) {
        AnalyticsEvents.AppsFlyerEvents.logSizeDone(this);
        int frameWidth = 720;
        int frameHeight = 720;
        int checked = sizeGroup.getCheckedRadioButtonId();
        if (checked == R.id.size_16_9) {
            frameWidth = 1280;
        } else if (checked == R.id.size_9_16) {
            frameHeight = 1280;
        } else if (checked == R.id.size_4_3) {
            frameWidth = 960;
        }
        VideoModel model = fitInFrame(frameWidth, frameHeight);
        showProgressDialog(this, getString(R.string.produce_ing));
        try {
            String[] command = { "-i", videoPath, "-vf", "scale=" + model.getActualWidth() + ":" + model.getActualHeight() + ",pad=" + frameWidth + ":" + frameHeight + ":" + model.getPadLeft() + ":" + model.getPadTop() + ":Black", "-preset", "superfast", outputPath };
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    progressDialog.setContent(getString(R.string.msg_save_wait));
                    new ExportTask(VideoCuttingActivity.this, outputPath, new ExportTask.ExportCallback() {
                        @Override
                        public void onExportFinished() {
                            progressDialog.dismiss();
                            Intent intent = new Intent(VideoCuttingActivity.this, SaveActionsActivity.class);
                            intent.putExtra("selectedVideo", outputPath);
                            intent.putExtra("type", cutType);
                            UiUtils.startActivityWithRequest(VideoCuttingActivity.this, intent, 1004);
                            finish();
                        }
                    });
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    float x = parseTime(s);
                    progressDialog.setProgress((int) (x / (duration / 1000) * 100));
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(VideoCuttingActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT);
                    toast.show();
                    // let the tracking agent record the shown toast
                    if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        TrackHook.trackToastShow(toast);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
