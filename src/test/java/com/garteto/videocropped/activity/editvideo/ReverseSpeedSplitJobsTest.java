/*
 * Drives the reverse (type 4), speed (type 7) and split (type 6) editors through their on-screen
 * buttons on a generated clip, then checks the written files with ffprobe and ffmpeg. Every test
 * first calls open, which builds the clip, registers it under DCIM/Camera, opens the editor and
 * keeps the registered path in source; the reverse test later compares frames against that path.
 * Outputs are read from the fixed VideoCut folder through out. The next screen comes from the
 * activity's started-intent queue through next, which waits until something has been started.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Reverse, speed and split, each started from the home screen on a clip made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class ReverseSpeedSplitJobsTest {

    /**
     * Set by each call to open and read by the reverse test, which compares the output's first and
     * last pictures with this clip's.
     */
    private String source;

    @Test
    public void reverseWritesTheClipBackwardsPreviewsItThenOpensTheResult() throws Exception {
        BaseVideoCutActivity replay = open(4, 3);
        tap(replay, R.string.back_run);
        // Visibility of the next button is the signal that the conversion has finished, so the
        // toast is checked only after it appears.
        AppHost.idleUntil(() -> replay.findViewById(R.id.next_btn).getVisibility() == View.VISIBLE);
        assertEquals(replay.getString(R.string.done_and_can_review), ShadowToast.getTextOfLatestToast());
        String output = out("trip_replay.mp4");
        // Reversing must keep the 3 s length, within 0.1 s.
        assertEquals(3.0, length(output), 0.1);
        // apart is how far the source's first and last thumbnails are from each other; with 48
        // grey values of up to 255 each it is at most 12240.
        int apart = diff(frame(source, false), frame(source, true));
        // The output's first picture must be closer to the source's last than a quarter of apart,
        // and the next line checks the output's last picture against the source's first in the
        // same way.
        assertTrue(diff(frame(output, false), frame(source, true)) * 4 < apart);
        assertTrue(diff(frame(output, true), frame(source, false)) * 4 < apart);

        replay.findViewById(R.id.next_btn).performClick();
        Intent result = next(replay);
        // The result screen receives the reversed file and the editor's type 4.
        assertEquals(SaveActionsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(output, result.getStringExtra("selectedVideo"));
        assertEquals(4, result.getIntExtra("type", 0));
    }

    @Test
    public void reverseRefusesAMinuteAndNextBeforeConverting() throws Exception {
        BaseVideoCutActivity replay = open(4, 60);
        // A 60 s clip is over the reverse limit, so the tap only shows a toast whose text is
        // matched by a fragment, and no progress dialog is ever created.
        tap(replay, R.string.back_run);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1分钟"));
        assertEquals(null, replay.progressDialog);
        // With no converted file, next shows msg_nothing and starts no screen.
        replay.findViewById(R.id.next_btn).performClick();
        assertEquals(replay.getString(R.string.msg_nothing), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(replay).getNextStartedActivity());
    }

    @Test
    public void speedAt4xQuartersTheLengthThenOpensTheResult() throws Exception {
        BaseVideoCutActivity speed = open(7, 4);
        ((SeekBar) speed.findViewById(R.id.speed_seek_bar)).setProgress(95);
        // Progress 95 snaps to 100, the 4x rate, so the 4 s clip should come out about 1 s long,
        // within 0.15 s.
        tap(speed, R.string.variable_speed);
        Intent result = next(speed);
        assertEquals(SaveActionsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(out("trip_speed.mp4"), result.getStringExtra("selectedVideo"));
        assertEquals(7, result.getIntExtra("type", 0));
        assertEquals(1.0, length(out("trip_speed.mp4")), 0.15);
    }

    @Test
    public void speedBarSnapsToFiveRates() throws Exception {
        BaseVideoCutActivity speed = open(7, 2);
        SeekBar bar = speed.findViewById(R.id.speed_seek_bar);
        TextView text = speed.findViewById(R.id.speed_txt);
        // Each drag lands on the nearest multiple of 25: 5 becomes 0, 30 becomes 25, 55 becomes
        // 50, 70 becomes 75 and 95 becomes 100, and the label shows the rate of that step.
        int[] dragged = {5, 30, 55, 70, 95};
        String[] rates = {"0.25x", "0.5x", "1x", "2x", "4x"};
        for (int i = 0; i < 5; i++) {
            bar.setProgress(dragged[i]);
            assertEquals(i * 25, bar.getProgress());
            assertEquals(rates[i], text.getText().toString());
        }
    }

    @Test
    public void splitWritesBothPartsAndOpensMyVideosWithThem() throws Exception {
        BaseVideoCutActivity divide = open(6, 5);
        // Split at 2400 of 5000 ms: the first part keeps the suggested name trip.mp4 and runs 2.4
        // s, the second gets the _divide suffix and runs 2.6 s.
        divide.onVideoEditFinished(2400, 5000);
        name(divide, null);
        Intent mine = next(divide);
        // Both parts are handed to My Videos, so the count is 2.
        assertEquals(2, mine.getIntExtra("SelectedCount", 0));
        assertEquals(2.4, length(out("trip.mp4")), 0.25);
        assertEquals(2.6, length(out("trip_divide.mp4")), 0.25);
        // The My Videos list must end up holding exactly the two parts.
        RecyclerView list = AppHost.follow(divide).findViewById(R.id.myVideo_recycleView);
        AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void splitNameDialogRefusesEmptyAndUsedNames() throws Exception {
        BaseVideoCutActivity divide = open(6, 3);
        // out("") is the VideoCut folder itself; because it holds only used.mp4, one entry at the
        // end shows that neither refused name wrote a file.
        new File(out("")).mkdirs();
        new File(out("used.mp4")).createNewFile();
        // An empty name is refused first, then a name whose file already exists.
        name(divide, "");
        assertEquals(divide.getString(R.string.file_not_empty), ShadowToast.getTextOfLatestToast());
        name(divide, "used");
        assertEquals(divide.getString(R.string.same_file_name), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(divide).getNextStartedActivity());
        assertEquals(1, new File(out("")).list().length);
    }

    @Test
    public void splitRetryAfterAFailedCutTakesTheNewNameAndPoint() throws Exception {
        BaseVideoCutActivity divide = open(6, 5);
        new File(out("")).mkdirs();
        // With trip_divide.mp4 already present, the first cut at 1000 ms fails, which the
        // can_not_support_video toast shows.
        new File(out("trip_divide.mp4")).createNewFile();
        divide.onVideoEditFinished(1000, 5000);
        name(divide, null);
        AppHost.idleUntil(() -> divide.getString(R.string.can_not_support_video).equals(ShadowToast.getTextOfLatestToast()));
        // The retry must take the new 3000 ms point and the name trip2, not those of the failed
        // attempt, so the parts run 3.0 s and 2.0 s.
        divide.onVideoEditFinished(3000, 5000);
        name(divide, "trip2");
        next(divide);
        assertEquals(3.0, length(out("trip2.mp4")), 0.25);
        assertEquals(2.0, length(out("trip2_divide.mp4")), 0.25);
    }

    /** Makes trip.mp4 of the given length, opens editor {@code type} on it from home and waits for its length. */
    private BaseVideoCutActivity open(int type, int seconds) throws Exception {
        AppHost.prepare();
        File clip = DeviceHost.makeClip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4"), 320, 240, seconds);
        // The registered path, not the cache copy, is what the editor opens and what the reverse
        // test compares against.
        source = DeviceHost.addMedia(RuntimeEnvironment.getApplication(), clip, "DCIM/Camera").getPath();
        BaseVideoCutActivity editor = (BaseVideoCutActivity) AppHost.openEditor(type, source);
        // A positive trimmer duration means the clip's length is known, and only then do the tests
        // set points or tap buttons.
        AppHost.idleUntil(() -> editor.videoTrimmer.getVideoDuration() > 0);
        return editor;
    }

    /** Taps the screen's button labelled {@code label}. */
    private static void tap(Activity activity, int label) {
        // Only the direct children of the layout under android.R.id.content are searched, so
        // deeper buttons are missed. Every button whose text equals the label is clicked, not just
        // the first.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            if (view instanceof Button && ((Button) view).getText().toString().equals(activity.getString(label))) {
                view.performClick();
            }
        }
    }

    /** Taps split, types {@code name} into the name dialog (null keeps the suggestion) and confirms. */
    private static void name(BaseVideoCutActivity divide, String name) throws Exception {
        tap(divide, R.string.dividing);
        // The latest dialog is the name dialog that the split tap just opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            dialog.getInputEditText().setText(name);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String out(String name) {
        // All editors write under VideoCut on external storage; an empty name gives the folder
        // path with a trailing slash.
        return Environment.getExternalStorageDirectory() + "/VideoCut/" + name;
    }

    private static Intent next(Activity activity) throws Exception {
        // peek leaves the intent in the queue, so a later lookup can still see it.
        AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity();
    }

    private static double length(String path) throws Exception {
        // format=duration with csv=p=0 prints only the length in seconds, which is parsed after
        // trimming the newline.
        return Double.parseDouble(DeviceHost.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** The first (or last) picture of a video as 8x6 grey values. */
    private static byte[] frame(String video, boolean last) throws Exception {
        File raw = File.createTempFile("frame", ".gray");
        // With last set, the reverse filter turns the clip around, so the single frame taken is
        // its final picture; scale=8:6 with gray pixels gives 48 bytes, one per pixel.
        DeviceHost.run("ffmpeg", "-y", "-v", "error", "-i", video, "-frames:v", "1", "-vf", (last ? "reverse," : "") + "scale=8:6",
                "-f", "rawvideo", "-pix_fmt", "gray", raw.getPath());
        return Files.readAllBytes(raw.toPath());
    }

    private static int diff(byte[] a, byte[] b) {
        int sum = 0;
        for (int i = 0; i < a.length; i++) {
            // & 0xff reads each byte as 0 to 255 rather than a signed value; a's length drives the
            // loop, and both arrays are 48 bytes here.
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum;
    }
}
