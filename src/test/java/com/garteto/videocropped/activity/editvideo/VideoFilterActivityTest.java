/*
 * Opens the filter editor (type 8) on a 4 s clip and adds sticker_3 over a span set by dragging
 * both thumbs of the sticker range bar. It then saves and samples the output's middle colour
 * inside and outside that span. The sticker must appear at 2.0 s and be absent at 0.4 s.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garteto.videocropped.activity.View.StickerRangeSeekBarView;
import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoFilterActivityTest {

    @Test
    public void stickerShowsOnlyInsideTheChosenSpan() throws Exception {
        AppHost.prepare();
        File clip = DeviceHost.makeClip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4"), 320, 240, 4);
        String path = DeviceHost.addMedia(RuntimeEnvironment.getApplication(), clip, "DCIM/Camera").getPath();
        final VideoFilterActivity activity = (VideoFilterActivity) AppHost.openEditor(8, path);
        // the clip's length is read off the main thread, as the user would wait for the preview
        long end = System.currentTimeMillis() + 20000;
        // This polls in real time for up to 20 s because the length arrives from another thread,
        // not from the looper; the idle afterwards runs whatever that thread posted back.
        while (activity.duration == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // the blue sticker, shown from about a quarter to about three quarters of the clip
        activity.findViewById(R.id.sticker_3).performClick();
        StickerRangeSeekBarView bar = activity.findViewById(R.id.sticker_range_bar);
        float thumb = bar.getThumbs().get(0).getWidthBitmap();
        // maxWidth is the distance a thumb can travel, the bar's width less one thumb, and touches
        // aim at a thumb's centre, half a thumb in.
        float maxWidth = bar.getWidth() - thumb;
        // The left thumb moves from the start to a quarter of the track and the right thumb from
        // the end to three quarters, so on the 4 s clip the sticker spans about 1 s to 3 s.
        drag(bar, thumb / 2, maxWidth / 4 + thumb / 2);
        drag(bar, maxWidth + thumb / 2, maxWidth * 3 / 4 + thumb / 2);
        activity.findViewById(R.id.sticker_done_btn).performClick();
        AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("type", 0));
        String output = next.getStringExtra("selectedVideo");
        assertTrue(output, output.endsWith("/VideoCut/clip_sticker.mp4"));
        int[] inside = centre(output, "2.0");
        int[] outside = centre(output, "0.4");
        // Blue means a B mean over 200 with R and G under 60; the sample at 2.0 s must meet this
        // and the one at 0.4 s must not.
        assertTrue(inside[0] + "," + inside[1] + "," + inside[2], inside[2] > 200 && inside[0] < 60 && inside[1] < 60);
        assertTrue(outside[0] + "," + outside[1] + "," + outside[2], !(outside[2] > 200 && outside[0] < 60 && outside[1] < 60));
    }

    private static void drag(StickerRangeSeekBarView bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // A down, one move and an up, all at y 10, so only x changes during the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /** The mean colour of the 16x16 square in the middle of the frame at the given second. */
    private static int[] centre(String video, String second) throws Exception {
        File raw = File.createTempFile("frame", ".rgb");
        // -ss before -i seeks to the given second, and the crop keeps the centred 16x16 square, so
        // rgb24 output is 768 bytes, three per pixel.
        DeviceHost.run("ffmpeg", "-y", "-v", "error", "-ss", second, "-i", video, "-frames:v", "1",
                "-vf", "crop=16:16:(iw-16)/2:(ih-16)/2", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        byte[] bytes = Files.readAllBytes(raw.toPath());
        int[] mean = new int[3];
        for (int i = 0; i < bytes.length; i++) {
            // i % 3 selects the R, G or B sum for each byte.
            mean[i % 3] += bytes[i] & 0xff;
        }
        for (int c = 0; c < 3; c++) {
            // bytes.length / 3 is the pixel count, 256, so each sum becomes a mean from 0 to 255.
            mean[c] /= bytes.length / 3;
        }
        return mean;
    }
}
