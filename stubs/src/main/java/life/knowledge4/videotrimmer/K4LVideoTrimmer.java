// Replacement for the K4LVideoTrimmer library's (life.knowledge4.videotrimmer, an Android library that
// can't be had here) trimmer view. It shows the video's frame at the current position (read with
// MediaMetadataRetriever, where the device gives one), a range bar whose thumbs it reports to the
// OnK4LVideoListener in milliseconds, and time texts. There is no player: play, pause, stop, rate, volume
// and size change nothing shown.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.utils.TrimVideoUtils;
import life.knowledge4.videotrimmer.view.RangeSeekBarView;

/**
 * This view has no setOnTrimVideoListener and no save action, whereas the library's view trims the
 * file itself and reports the result through OnTrimVideoListener.
 */
public class K4LVideoTrimmer extends FrameLayout implements RangeSeekBarView.OnRangeSeekBarListener {

    private final ImageView frameView;
    private final TextView positionText;
    private final TextView rangeText;
    private final LinearLayout infoView;
    private final RangeSeekBarView rangeSeekBar;
    private OnK4LVideoListener listener;
    private String videoPath;
    private long duration;
    private long startMs;
    private long endMs;
    private long positionMs;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK); // the surface the video shows on, under the white times and thumbs
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        infoView = new LinearLayout(context);
        positionText = new TextView(context);
        rangeText = new TextView(context);
        positionText.setTextColor(Color.WHITE);
        rangeText.setTextColor(Color.WHITE);
        rangeText.setGravity(Gravity.END);
        infoView.addView(positionText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        infoView.addView(rangeText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(infoView);
        rangeSeekBar = new RangeSeekBarView(context);
        rangeSeekBar.setOnRangeSeekBarListener(this);
        int barHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        bottom.addView(rangeSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        this.listener = listener;
    }

    /** Shows the video whose length the caller knows, with the whole of it selected. */
    public void setVideo(String path, long durationMs) {
        load(path, durationMs, 0, durationMs);
    }

    /** Shows the video with only startMs..endMs of it selected. */
    public void setVideoRange(String path, long startMs, long endMs) {
        long length = endMs;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                length = Long.parseLong(value);
            }
        } finally {
            release(retriever);
        }
        load(path, length, startMs, endMs);
    }

    private void load(String path, long durationMs, long fromMs, long toMs) {
        videoPath = path;
        duration = durationMs;
        startMs = fromMs;
        endMs = toMs;
        positionMs = fromMs;
        rangeSeekBar.setThumbValue(0, durationMs > 0 ? fromMs * 100f / durationMs : 0);
        rangeSeekBar.setThumbValue(1, durationMs > 0 ? toMs * 100f / durationMs : 100);
        showFrame();
        if (listener != null) {
            listener.onVideoPrepared();
        }
    }

    /** The frame at timeMs, or null where there is none. */
    public Bitmap getThumbnail(long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (java.io.IOException ignored) {
            // nothing left to free
        }
    }

    private void showFrame() {
        frameView.setImageBitmap(videoPath == null ? null : getThumbnail(positionMs));
        showTimes();
    }

    private void showTimes() {
        positionText.setText(TrimVideoUtils.stringForTime(positionMs) + " / " + TrimVideoUtils.stringForTime(duration));
        rangeText.setText(TrimVideoUtils.stringForTime(startMs) + " - " + TrimVideoUtils.stringForTime(endMs));
    }

    /** Moves the position to a thumb value (0..100) of a range bar elsewhere. */
    public void seekThumbs(int index, float value) {
        positionMs = (long) (duration * value / 100);
        showFrame();
    }

    public void play() {
    }

    public void pause() {
    }

    /** Shows the current frame again, as when the screen comes back. */
    public void resume() {
        showFrame();
    }

    public void stop() {
    }

    public void destroy() {
        videoPath = null;
        frameView.setImageBitmap(null);
    }

    public void resetPlayback() {
        positionMs = startMs;
        showFrame();
    }

    public void setCurrentTimePlay(long timeMs) {
        positionMs = timeMs;
        showFrame();
    }

    public long getVideoDuration() {
        return duration;
    }

    public void setVideoSize(int videoSize) {
    }

    public void setRate(float rate) {
    }

    public void setVolume(int volume) {
    }

    public void setRangeSeekBarStyle(int style) {
        rangeSeekBar.setStyle(style);
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVideoTrimerViewVisibility(boolean visible) {
        rangeSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** This view shows no hint overlay, so there is nothing to hide. */
    public void dismissHint() {
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        if (listener != null) {
            listener.onVideoEditAction(index == 0);
        }
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        long ms = (long) (duration * value / 100);
        if (index == 0) {
            startMs = ms;
        } else {
            endMs = ms;
        }
        positionMs = ms;
        showTimes();
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        showFrame();
        if (listener != null) {
            listener.onVideoEditFinished(startMs, endMs);
        }
    }
}
