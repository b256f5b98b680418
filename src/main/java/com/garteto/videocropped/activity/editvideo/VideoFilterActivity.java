/*
 * Overlays a sticker on a video for part of its length. selectSticker keeps one highlighted
 * sticker view and the matching drawable in stickerRes. The range bar's moved thumbs update
 * startValue and endValue. stickerVideoAction turns those percentages into seconds, copies the
 * drawable to a cache file and runs an ffmpeg overlay through runAndSave. Only onThumbMoved is
 * acted on; the other range-bar callbacks are empty.
 */
package com.garteto.videocropped.activity.editvideo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.activity.View.StickerRangeSeekBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the chosen sticker in the middle of the picture during the time span chosen on the range
 * bar, then exports the result.
 */
public class VideoFilterActivity extends BaseVideoCutActivity implements StickerRangeSeekBarView.RangeSeekBarListener {
    private String outputPath;
    private StickerRangeSeekBarView rangeBar;
    private View selectedStickerView;
    /**
     * This starts on sticker_1, and initData also selects the sticker_1 view so the highlight
     * matches the drawable.
     */
    private int stickerRes = R.drawable.sticker_1;
    /**
     * The span as the range bar gives it, 0 to 100 of the video's length.
     */
    private float startValue = 0;
    /**
     * Until a thumb moves, the span covers the whole video.
     */
    private float endValue = 100;

    @Override
    public void initViews() {
        outputPath = freeOutputPath("_sticker");
    }

    @Override
    protected void initData() {
        setVideoInfoVisible(false);
        rangeBar = (StickerRangeSeekBarView)findViewById(R.id.sticker_range_bar);
        rangeBar.addOnRangeChangeListener(this);
        selectSticker(findViewById(R.id.sticker_1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_filter);
        setupPlayer(this);
    }

    public void selectSticker(View v) {
        // The previous choice loses its highlight, so only one sticker view is marked.
        if (selectedStickerView != null) {
            selectedStickerView.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedStickerView = v;
        v.setBackgroundColor(getResources().getColor(R.color.line_color));
        if (v.getId() == R.id.sticker_2) {
            stickerRes = R.drawable.sticker_2;
        } else if (v.getId() == R.id.sticker_3) {
            stickerRes = R.drawable.sticker_3;
        } else {
            stickerRes = R.drawable.sticker_1;
        }
    }

    @Override
    public void onThumbsChanged(StickerRangeSeekBarView rangeView, int index, float value) {
    }

    @Override
    public void onThumbMoved(StickerRangeSeekBarView rangeView, int index, float value) {
        // Index 0 is the start thumb; any other index sets the end.
        if (index == 0) {
            startValue = value;
        } else {
            endValue = value;
        }
    }

    @Override
    public void onThumbPressed(StickerRangeSeekBarView rangeView, int index, float value) {
    }

    @Override
    public void onThumbReleased(StickerRangeSeekBarView rangeView, int index, float value) {
    }

    /**
     * ffmpeg reads the sticker from a file, so the picture is copied from the resources to the
     * cache folder.
     */
    private String copySticker() throws IOException {
        // The file name is fixed, so each export overwrites the previous copy.
        File file = new File(getCacheDir(), "sticker.png");
        InputStream in = getResources().openRawResource(stickerRes);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the loop stops on any value that is
            // not positive.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    public void stickerVideoAction(View v) {
        showProgressDialog(this, getString(R.string.produce_ing));
        try {
            // duration is used as milliseconds. A 20000 ms video with thumbs at 25 and 75 gives a
            // start of 5.0 and an end of 15.0 seconds.
            float start = duration / 1000f * startValue / 100;
            float end = duration / 1000f * endValue / 100;
            // overlay centres the sticker with (W-w)/2,(H-h)/2, where W,H is the video's size and
            // w,h the sticker's. enable shows the sticker only between start and end. copySticker
            // runs before runAndSave, so a copy failure skips the export.
            String[] command = { "-i", videoPath, "-i", copySticker(), "-filter_complex", "[0:v][1:v]overlay=(W-w)/2:(H-h)/2:enable='between(t," + start + "," + end + ")'", "-preset", "superfast", outputPath };
            runAndSave(command, outputPath);
        } catch (IOException e) {
            // The progress dialog shown above is closed here because no export started.
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
