/*
 * Reframes a video with ffmpeg. The user picks a shape in sizeGroup, and sizeVideoAction turns it
 * into frame dimensions. fitInFrame works out the scaled size and centring offsets from the source
 * size. The scale and pad filters built from those values are run by runAndSave into outputPath.
 */
package com.garteto.videocropped.activity.editvideo;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.model.VideoModel;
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
        // The path is set once here, so every export from this screen writes to this one path.
        outputPath = freeOutputPath("_size");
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
        // Taking the smaller ratio keeps the whole picture inside the frame. For example,
        // 1920x1080 into 720x720 has ratios 0.375 and 0.667, so the scale is 0.375, the picture
        // becomes 720x405 and padTop is 157.
        float scale = Math.min(frameWidth / videoWidth, frameHeight / videoHeight);
        VideoModel videoModel = new VideoModel();
        // Casting truncates, so the scaled size does not pass the frame and the pad offsets stay
        // at zero or above.
        videoModel.setActualWidth((int) (videoWidth * scale));
        videoModel.setActualHeight((int) (videoHeight * scale));
        videoModel.setPadLeft((frameWidth - videoModel.getActualWidth()) / 2);
        videoModel.setPadTop((frameHeight - videoModel.getActualHeight()) / 2);
        return videoModel;
    }

    public void sizeVideoAction(View v) {
        AnalyticsEvents.AppsFlyerEvents.logSizeDone(this);
        // No checked button and the 1:1 button both give 720x720. 16:9 widens the frame to 1280,
        // 9:16 makes it 1280 high, and 4:3 widens it to 960.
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
        // scale resizes to the fitted size, then pad places the picture at padLeft,padTop in a
        // black frame of the chosen size. The superfast preset trades compression for encoding
        // speed.
        String[] command = { "-i", videoPath, "-vf", "scale=" + model.getActualWidth() + ":" + model.getActualHeight() + ",pad=" + frameWidth + ":" + frameHeight + ":" + model.getPadLeft() + ":" + model.getPadTop() + ":Black", "-preset", "superfast", outputPath };
        runAndSave(command, outputPath);
    }
}
