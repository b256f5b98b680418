/*
 * Opens the size editor (type 5) on a 3 s 320x240 clip, picks the 16:9 frame and checks that the
 * result screen receives clip_size.mp4. That file must be 1280x720, so the 4:3 picture is framed
 * in a 16:9 output of that size.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCuttingActivityTest {

    @Test
    public void sixteenByNineFramesA4by3ClipIn1280x720() throws Exception {
        AppHost.prepare();
        File clip = DeviceHost.makeClip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4"), 320, 240, 3);
        String path = DeviceHost.addMedia(RuntimeEnvironment.getApplication(), clip, "DCIM/Camera").getPath();
        Activity activity = AppHost.openEditor(5, path);

        activity.findViewById(R.id.size_16_9).performClick();
        activity.findViewById(R.id.size_done_btn).performClick();
        // Done starts the conversion, and the wait lasts until the result screen is started.
        AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("type", 0));
        String output = next.getStringExtra("selectedVideo");
        assertTrue(output, output.endsWith("/VideoCut/clip_size.mp4"));
        // With csv=p=0, stream=width,height of the first video stream prints only width,height.
        String size = DeviceHost.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", output).trim();
        assertEquals("1280,720", size);
    }
}
