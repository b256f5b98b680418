/*
 * Exercises the crop editor and the result screen on a 10 s test clip that ffmpeg writes with a
 * key frame every second. Cut screens come either from the launcher through the crop tile, its
 * reward-video gate and the picker (openCutFromHome), or straight from an intent (openCut). Result
 * screens come from openSave, which reuses a prepared VideoCut/clip_3_8.mp4. Ranges are fed in the
 * way the trimmer reports them, through onVideoEditFinished, and buttons are found by their shown
 * text. Outputs are checked with ffprobe for length and with framemd5 checksums of key frames for
 * content and order.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.adadapter.util.PrefsUtils;
import com.garteto.videocropped.adapter.ClipAdapter;
import com.garteto.videocropped.dialog.CountHintDialog;
import com.garteto.videocropped.dialog.HintDialog;
import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The cut screen (one range, several clips) and the result screen, run on a 10 s clip made with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityJobsTest {

    @Test
    public void oneRangeFromHomeIsSavedAsNameStartEndSpendsAFreeUseAndIsPreviewed() throws Exception {
        VideoCutActivity cut = openCutFromHome();
        // 2000 to 6600 ms names the file clip_2_6.mp4, with both ends as whole seconds (6.6
        // becomes 6), while the file itself runs 4.6 s.
        cut.onVideoEditFinished(2000, 6600);
        tap(cut, R.string.clip_audio);
        String out = awaitResult(cut);
        assertTrue(out, out.endsWith("/VideoCut/clip_2_6.mp4"));
        assertEquals(4.6, seconds(out), 0.25);
        // openCutFromHome earned one free use, bringing video_count to 1; producing the cut brings
        // it back to 0.
        assertEquals(0, PrefsUtils.getValue(cut, "video_count", 0));
        SaveActionsActivity save = (SaveActionsActivity) AppHost.follow(cut);
        // The result screen loads the same output, and its trimmer must report about 4600 ms,
        // within 250.
        AppHost.idleUntil(() -> save.videoTrimmer.getVideoDuration() > 0);
        assertEquals(4600, save.videoTrimmer.getVideoDuration(), 250);
    }

    @Test
    public void severalClipsAreJoinedInTheStripsOrder() throws Exception {
        VideoCutActivity cut = openCutFromHome();
        RecyclerView strip = cut.findViewById(R.id.recycler_view);
        // The strip gets clips at 1 to 3 s, 4 to 7 s and 8 to 9.5 s, in that order.
        addClip(cut, 1000, 3000);
        addClip(cut, 4000, 7000);
        addClip(cut, 8000, 9500);
        // Swiping the second clip (4 to 7 s) up asks for confirmation; after the positive button
        // it is gone, as the expected key frames below show.
        swipeUp(strip, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ((ClipAdapter) strip.getAdapter()).onItemMove(1, 0); // dragged to the front
        // After the move the strip reads 8 to 9.5 s, then 1 to 3 s, and the 0 to 2 s clip is
        // appended last.
        addClip(cut, 0, 2000);
        // Idling lays out the new item before its view holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 now holds the 1 to 3 s clip, so the trimmer should show 00:01.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, found(cut, "00:01 / 00:10").size()); // the trimmer shows the tapped clip's start

        tap(cut, R.string.clip_audio);
        String out = awaitResult(cut);
        assertTrue(out, out.endsWith("/VideoCut/clip_crop.mp4"));
        // each stream-copied clip holds the source's key frames from its start to its end second
        List<String> source = keyFrames(cut.videoPath);
        // With a key frame each second, index n is the key frame at n s. The expected run is
        // therefore 8 and 9 for 8 to 9.5 s, then 1 to 3 for 1 to 3 s, then 0 to 2 for 0 to 2 s.
        List<String> expected = new ArrayList<>(source.subList(8, 10));
        expected.addAll(source.subList(1, 4));
        expected.addAll(source.subList(0, 3));
        assertEquals(expected, keyFrames(out));
        assertEquals(5.5 + 3 * 0.2, seconds(out), 0.25); // each stream-copied piece runs about 0.2 s over its range
        // Only the joined file may remain in the output folder, with no per-clip pieces left
        // behind.
        assertEquals(Collections.singletonList("clip_crop.mp4"), Arrays.asList(new File(out).getParentFile().list()));
    }

    @Test
    public void aRangeOfNothingIsNotAdded() throws Exception {
        // The duration is not awaited and no range is reported, so add_clip has nothing to add and
        // shows please_pick_time.
        VideoCutActivity cut = openCut(clip());
        tap(cut, R.string.add_clip);
        assertEquals(cut.getString(R.string.please_pick_time), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) cut.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void anUntouchedRangeCutsTheWholeVideo() throws Exception {
        VideoCutActivity cut = openCut(clip());
        // With no onVideoEditFinished call, the range spans the whole clip once its length is
        // known, giving clip_0_10.mp4 of 10 s.
        AppHost.idleUntil(() -> cut.videoTrimmer.getVideoDuration() > 0);
        tap(cut, R.string.clip_audio);
        String out = awaitResult(cut);
        assertTrue(out, out.endsWith("/VideoCut/clip_0_10.mp4"));
        assertEquals(10.0, seconds(out), 0.25);
    }

    @Test
    public void severalClipsOfAnRmvbAreRefused() throws Exception {
        File rmvb = new File(Environment.getExternalStorageDirectory(), "clip.rmvb");
        // A 5 s RealVideo 2 stream in an rm container.
        DeviceHost.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=5",
                "-c:v", "rv20", "-f", "rm", rmvb.getPath());
        VideoCutActivity cut = openCut(rmvb);
        addClip(cut, 0, 1000);
        addClip(cut, 2000, 3000);
        // Cutting several clips of the rmvb is refused with a toast and starts no screen.
        tap(cut, R.string.clip_audio);
        assertEquals(cut.getString(R.string.can_not_support_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cut).getNextStartedActivity());
    }

    @Test
    public void myVideosOpensWithTheResultListed() throws Exception {
        SaveActionsActivity save = openSave();
        // Save opens My Videos and finishes the result screen; the list must then show the clip by
        // name.
        tap(save, R.string.save);
        Activity mine = AppHost.follow(save);
        assertTrue(mine instanceof MyVideoActivity);
        assertTrue(save.isFinishing());
        AppHost.idleUntil(() -> found(mine, "clip_3_8").size() == 1);
    }

    @Test
    public void shareSendsTheVideoAsAContentUri() throws Exception {
        SaveActionsActivity save = openSave();
        tap(save, R.string.share);
        // The started intent is a chooser that carries the ACTION_SEND intent in EXTRA_INTENT, the
        // way Intent.createChooser builds it.
        Intent send = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video goes out as a content URI rather than a file path.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.toString(), uri.getPath().endsWith("clip_3_8.mp4"));
    }

    @Test
    public void eachOtherTileOpensItsEditorOnTheSameVideo() throws Exception {
        List<Class<?>> editors = Arrays.asList(VideoMusicActivity.class, VideoReplayActivity.class, VideoCuttingActivity.class,
                VideoDivideActivity.class, VideoSpeedActivity.class, VideoFilterActivity.class);
        // Tiles 2 to 7 open the listed editors in order and pass type tile + 1; for example, tile
        // 4 opens VideoCuttingActivity with type 5.
        for (int tile = 2; tile < 8; tile++) {
            // A fresh result screen for each tile keeps each started intent on its own activity.
            SaveActionsActivity save = openSave();
            ((GridView) save.findViewById(R.id.home_grid)).performItemClick(null, tile, tile);
            Intent next = shadowOf(save).getNextStartedActivity();
            assertEquals(editors.get(tile - 2).getName(), next.getComponent().getClassName());
            assertEquals(save.videoPath, next.getStringExtra("selectedVideo"));
            assertEquals(tile + 1, next.getIntExtra("type", 0));
        }
    }

    @Test
    public void cropAndMergeTilesAskForAFreeUseThenOpenOnTheSameVideo() throws Exception {
        SaveActionsActivity save = openSave();
        GridView grid = save.findViewById(R.id.home_grid);
        // With no free use yet, the crop tile shows a HintDialog and starts nothing.
        grid.performItemClick(null, 0, 0);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof HintDialog);
        assertNull(shadowOf(save).getNextStartedActivity());
        // Watching the reward video raises video_count to 1, and the second tap's fbt_todo then
        // opens crop on this video.
        hint.findViewById(R.id.fbt_watch_video).performClick();
        AppHost.idleUntil(() -> (int) PrefsUtils.getValue(save, "video_count", 0) == 1);
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.fbt_todo).performClick();
        Intent crop = shadowOf(save).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(save.videoPath, crop.getStringExtra("selectedVideo"));

        // The merge tile shows a CountHintDialog, and going on opens the picker with type 2 and
        // this video as the only selected path.
        SaveActionsActivity again = openSave();
        ((GridView) again.findViewById(R.id.home_grid)).performItemClick(null, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CountHintDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.fbt_todo).performClick();
        Intent merge = shadowOf(again).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals(2, merge.getIntExtra("type", 0));
        assertEquals(Collections.singletonList(again.videoPath), merge.getStringArrayListExtra("selectedPaths"));
    }

    /** A 10 s clip with a key frame every second, as phone cameras write them (in DCIM/Camera unless named). */
    private static File clip(String... where) throws Exception {
        // The default path is DCIM/Camera/clip.mp4; a given where[0] is taken relative to external
        // storage instead.
        File file = new File(Environment.getExternalStorageDirectory(), where.length > 0 ? where[0] : "DCIM/Camera/clip.mp4");
        file.getParentFile().mkdirs();
        // -g 25 at 25 frames per second puts a key frame every second, ten in all; the 440 Hz sine
        // adds an audio track, and -shortest ends at the shorter stream.
        DeviceHost.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=10", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=10", "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                file.getPath());
        return file;
    }

    /** From the launcher: the crop tile, a free use earned by watching the reward video, the picker's first video, next. */
    private static VideoCutActivity openCutFromHome() throws Exception {
        clip();
        AppHost.prepare();
        // Storage permissions are granted before launch so that the picker can list the clip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = AppHost.launch();
        GridView grid = home.findViewById(R.id.home_grid);
        grid.performItemClick(null, 0, 0);
        // The first tap only offers the hint; watching the video earns the free use, and the wait
        // ends once video_count reads 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.fbt_watch_video).performClick();
        AppHost.idleUntil(() -> (int) PrefsUtils.getValue(home, "video_count", 0) == 1);
        // The second tap's fbt_todo moves on to the picker.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.fbt_todo).performClick();
        Activity picker = AppHost.follow(home);
        // select_LoadeAVI turning GONE is taken as the picker's list being ready, after which next
        // picks its first video.
        AppHost.idleUntil(() -> picker.findViewById(R.id.select_LoadeAVI).getVisibility() == View.GONE);
        picker.findViewById(R.id.btn_next).performClick();
        return (VideoCutActivity) AppHost.follow(picker);
    }

    private static VideoCutActivity openCut(File video) throws Exception {
        AppHost.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class).putExtra("selectedVideo", video.getPath());
        // setup takes the activity through create, start and resume, with no launcher and no free
        // use involved.
        return Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
    }

    /** The result screen as an editor opens it, on a cut already in VideoCut. */
    private static SaveActionsActivity openSave() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "VideoCut/clip_3_8.mp4");
        // The file is written only once and reused by every later call, including each round of
        // the tile loop.
        if (!video.exists()) {
            clip("VideoCut/clip_3_8.mp4");
        }
        AppHost.prepare();
        // type 1 is the type that the crop tile's editor uses, so the screen opens as it would
        // after a crop.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActionsActivity.class)
                .putExtra("selectedVideo", video.getPath()).putExtra("type", 1);
        return Robolectric.buildActivity(SaveActionsActivity.class, intent).setup().get();
    }

    private static void addClip(VideoCutActivity cut, long start, long end) {
        cut.onVideoEditFinished(start, end); // what the trimmer reports when a thumb is let go
        tap(cut, R.string.add_clip);
    }

    /** An upward swipe on a clip of the strip, as a finger makes it. */
    private static void swipeUp(RecyclerView strip, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View item = strip.findViewHolderForAdapterPosition(position).itemView;
        // The touch starts at the centre of the item.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px each take the finger 200 px above the start, and it lifts at 110 ms.
        for (int i = 1; i <= 10; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 200, 0));
        // Idling the main looper for 2 s runs any work posted with delays up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps the view of the screen that shows the given text (the screen's buttons have no ids). */
    private static void tap(Activity activity, int text) {
        // get(0) takes the first match, and a label with no match throws
        // IndexOutOfBoundsException.
        found(activity, activity.getString(text)).get(0).performClick();
    }

    private static ArrayList<View> found(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so
        // several views can match.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /** Waits for the result screen to be started and returns the video handed to it. */
    private static String awaitResult(Activity editor) throws Exception {
        // peek leaves the intent queued for later lookups such as AppHost.follow.
        AppHost.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).peekNextStartedActivity();
        assertEquals(SaveActionsActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("selectedVideo");
    }

    private static double seconds(String path) throws Exception {
        return Double.parseDouble(DeviceHost.run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** The checksums of a video's key frames, in order. */
    private static List<String> keyFrames(String path) throws Exception {
        List<String> sums = new ArrayList<>();
        // -skip_frame nokey decodes only key frames, and -vsync 0 passes them without duplicating
        // or dropping any. framemd5 writes one line per frame, ending in the frame's checksum
        // after the last comma.
        for (String line : DeviceHost.run("ffmpeg", "-v", "error", "-skip_frame", "nokey", "-i", path, "-map", "0:v", "-vsync", "0",
                "-f", "framemd5", "-").split("\n")) {
            // Lines starting with # are the framemd5 header, not frames.
            if (!line.startsWith("#")) {
                sums.add(line.substring(line.lastIndexOf(',') + 1).trim());
            }
        }
        return sums;
    }
}
