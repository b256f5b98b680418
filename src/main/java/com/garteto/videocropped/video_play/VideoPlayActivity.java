/*
 * Shows one video in a K4LVideoTrimmer used as a plain player and starts playback at once. Back
 * closes the screen, and onDestroy calls the view's destroy.
 */
package com.garteto.videocropped.video_play;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysano.common.BaseActivity;
import com.garteto.videocropped.video_selector.VideoSegment;
import com.lixiangdonewg.viewcutter.R;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

/**
 * Plays one video of My videos: the VideoSegment handed in as "selectedVideo", with its title in
 * the top bar.
 */
public class VideoPlayActivity extends BaseActivity {

    private K4LVideoTrimmer videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // The intent must carry a VideoSegment under "selectedVideo"; without it, the title line
        // below throws.
        VideoSegment video = getIntent().getParcelableExtra("selectedVideo");
        ((TextView) findViewById(R.id.play_title)).setText(video.getTitle());
        videoView = (K4LVideoTrimmer) findViewById(R.id.play_video);
        // a player only: no range bar
        videoView.setVideoTrimerViewVisibility(false);
        // the list keeps the video's length in endMs
        videoView.setVideo(video.getPath(), video.getEndMs());
        videoView.play();
    }

    /**
     * Takes a View, as click handlers do, and only closes the screen.
     */
    public void playVideoBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs when the screen goes, so the player view's own cleanup happens with the activity's.
        videoView.destroy();
    }
}
