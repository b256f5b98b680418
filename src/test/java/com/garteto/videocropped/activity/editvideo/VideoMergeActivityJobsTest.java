/*
 * Runs the merge screen the way a user reaches it, from the home grid or from the my-videos list
 * through the picker, and checks the merged file with ffprobe. The helpers work as a chain. They
 * make clips under external storage, launch through AppHost, wait for the picker grid to fill,
 * check videos and follow each started activity. runMerge then taps merge and reads the output
 * path from the intent it starts. Most tests make their clips before the launch calls
 * AppHost.prepare, so the media scan can see them.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysano.adadapter.util.PrefsUtils;
import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.garteto.videocropped.video_selector.VideoSegment;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import life.knowledge4.videotrimmer.view.RangeSeekBarView;

@RunWith(RobolectricTestRunner.class)
public class VideoMergeActivityJobsTest {

    @Test
    public void sameSizeClipsFromHomeAreTrimmedReorderedAndJoined() throws Exception {
        // Clip a is 4 s long and b is 3 s long, both 320x240, so only their lengths tell the rows
        // apart.
        clip("DCIM/Camera/a.mp4", 320, 240, 4);
        clip("DCIM/Camera/b.mp4", 320, 240, 3);
        VideoMergeActivity merge = openFromHome(2);
        ArrayList<VideoSegment> items = merge.adapter.getItems();
        // The picker's order is not fixed, so the 4 s clip is found by its path rather than by its
        // row.
        VideoSegment four = items.get(0).getPath().endsWith("a.mp4") ? items.get(0) : items.get(1);
        dragEnd(merge, items.indexOf(four), 70);
        // Integer division truncates the end to whole seconds, so any end from 2000 to 2999 ms
        // passes.
        assertEquals(2, four.getEndMs() / 1000);
        VideoSegment second = items.get(1);
        // The check below relies on getItems returning the same list that onItemMove reorders.
        merge.adapter.onItemMove(0, 1);
        assertEquals(second, items.get(0));

        String out = runMerge(merge);
        // The output is named after the clip that is first after the reorder, with "_merge.mp4"
        // appended.
        assertTrue(out, out.endsWith("/VideoCut/" + second.getName() + "_merge.mp4"));
        assertEquals("320,240", probe(out, "stream=width,height", "v:0"));
        // The other clip is 3 s whichever row it is in, so an end of, for example, 2800 ms expects
        // 5.8 s, within 0.25 s.
        assertEquals(3 + four.getEndMs() / 1000.0, Double.parseDouble(probe(out, "format=duration", "v:0")), 0.25);
        // openFromHome stored one free use; a finished merge must bring the count back to 0.
        assertEquals(0, PrefsUtils.getValue(RuntimeEnvironment.getApplication(), "video_count", 0));
        // The progress dialog must have got past 90 before the save screen opened.
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getCurrentProgress() > 90);
    }

    @Test
    public void mixedSizesOfOneRotationFromMyVideosAreFittedToTheFirstAndKeepTheEarlierMerge() throws Exception {
        // Only the clip under VideoCut appears in my videos; the camera clip can only be added
        // through the picker.
        clip("VideoCut/wide.mp4", 320, 240, 2);
        clip("DCIM/Camera/tall.mp4", 240, 320, 2);
        VideoMergeActivity merge = openFromMyVideos();
        assertEquals(1, merge.adapter.getItems().size());
        // With a single clip, merge shows a toast instead of starting work.
        merge.mergeVideoAction(null);
        assertEquals(merge.getString(R.string.msg_add_two_videos), ShadowToast.getTextOfLatestToast());

        PhotoSelectorActivity picker = (PhotoSelectorActivity) tapAddRow(merge);
        // The picker lists both clips, and the clip already on the merge screen arrives checked.
        GridView grid = pickerGrid(picker, 2);
        assertEquals(1, picker.getSelectedCount());
        check(grid, "tall.mp4");
        picker.findViewById(R.id.btn_next).performClick();
        merge = (VideoMergeActivity) AppHost.follow(picker);
        ArrayList<VideoSegment> items = merge.adapter.getItems();
        String first = items.get(0).getName();
        // This file takes the name the merge would pick, so the merge must choose "(1)" and leave
        // this file alone.
        File earlier = clip("VideoCut/" + first + "_merge.mp4", 160, 120, 1);
        long earlierSize = earlier.length();

        String out = runMerge(merge);
        assertTrue(out, out.endsWith("/VideoCut/" + first + "_merge(1).mp4"));
        String size = probe(items.get(0).getPath(), "stream=width,height", "v:0");
        assertEquals(size, probe(out, "stream=width,height", "v:0"));
        // joined through TS files, every picture is fitted into the first clip's size
        assertFalse(probe(out, "frame=width,height", "v:0").contains(probe(items.get(1).getPath(), "stream=width,height", "v:0")));
        // Two 2 s clips give 4 s, within 0.3 s.
        assertEquals(4.0, Double.parseDouble(probe(out, "format=duration", "v:0")), 0.3);
        // An unchanged length shows that the earlier file was not overwritten.
        assertEquals(earlierSize, earlier.length());
    }

    @Test
    public void addVideosRowReturnsToThePickerWithTheClipsChecked() throws Exception {
        clip("DCIM/Camera/a.mp4", 320, 240, 2);
        clip("DCIM/Camera/b.mp4", 320, 240, 2);
        clip("DCIM/Camera/c.mp4", 320, 240, 2);
        // Three clips exist but only the first two are checked, so the picker must bring back
        // exactly those two.
        VideoMergeActivity merge = openFromHome(2);
        PhotoSelectorActivity picker = (PhotoSelectorActivity) tapAddRow(merge);
        pickerGrid(picker, 3);
        assertEquals(2, picker.getSelectedCount());
        // The picker receives the merge list's paths in its "selectedPaths" extra and type 2, and
        // the merge screen finishes once it hands them over.
        ArrayList<String> handed = picker.getIntent().getStringArrayListExtra("selectedPaths");
        assertEquals(2, handed.size());
        assertTrue(handed.contains(merge.adapter.getItems().get(1).getPath()));
        assertEquals(2, picker.getIntent().getIntExtra("type", 0));
        assertTrue(merge.isFinishing());
    }

    @Test
    public void aFirstFileThatIsNoVideoIsRefused() throws Exception {
        // The segments below are built by hand rather than picked, so the first one can point at a
        // text file.
        AppHost.prepare();
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(text.toPath(), "x".getBytes());
        File video = clip("DCIM/Camera/a.mp4", 320, 240, 2);
        ArrayList<VideoSegment> items = new ArrayList<>();
        items.add(new VideoSegment(text.getPath(), null, null, "2000", 1L, null, 0, 2000));
        items.add(new VideoSegment(video.getPath(), null, null, "2000", 1L, null, 0, 2000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMergeActivity.class);
        intent.putParcelableArrayListExtra("selectVideos", items);
        VideoMergeActivity merge = Robolectric.buildActivity(VideoMergeActivity.class, intent).setup().get();
        merge.mergeVideoAction(null);
        // The refusal is a toast, and no next screen is started.
        assertEquals(merge.getString(R.string.no_video_file), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(merge).getNextStartedActivity());
    }

    /** A clip made with ffmpeg under external storage (the host scans it when prepared). */
    private static File clip(String name, int width, int height, int seconds) throws Exception {
        // The name is a relative path under external storage; missing folders are made first.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        return DeviceHost.makeClip(file, width, height, seconds);
    }

    /** Home with one free use earned: the merge tile, the count dialog's confirm, the first videos checked in the picker, next. */
    private static VideoMergeActivity openFromHome(int videos) throws Exception {
        Activity home = launch();
        // Setting "video_count" to 1 earns the free use, so the merge tile goes on to its confirm
        // dialog.
        PrefsUtils.putValue(home, "video_count", 1);
        ((GridView) home.findViewById(R.id.home_grid)).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.fbt_todo).performClick();
        PhotoSelectorActivity picker = (PhotoSelectorActivity) AppHost.follow(home);
        // A count of -1 waits only for a non-empty grid.
        GridView grid = pickerGrid(picker, -1);
        for (int i = 0; i < videos; i++) {
            // The first `videos` grid items are checked by their own paths.
            check(grid, (String) grid.getAdapter().getItem(i));
        }
        picker.findViewById(R.id.btn_next).performClick();
        return (VideoMergeActivity) AppHost.follow(picker);
    }

    /** My videos from home: a long press on the first video, then merge in its menu. */
    private static VideoMergeActivity openFromMyVideos() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.home_Myvideo).performClick();
        Activity myVideos = AppHost.follow(home);
        final RecyclerView list = myVideos.findViewById(R.id.myVideo_recycleView);
        // Rows appear only after the list loads on the looper, so the long press waits for the
        // first child.
        AppHost.idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performLongClick();
        // The long press opens a popup window, and its merge entry starts the merge screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.myVideo_reMerge).performClick();
        return (VideoMergeActivity) AppHost.follow(myVideos);
    }

    private static Activity launch() throws Exception {
        AppHost.prepare();
        // Storage permissions are granted before the home screen opens, so it can list videos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppHost.launch();
    }

    /** The picker's grid once its videos are listed (count -1: any). */
    private static GridView pickerGrid(PhotoSelectorActivity picker, final int count) throws Exception {
        final GridView grid = picker.findViewById(R.id.gv_photos);
        // Waits for an adapter with at least one item and, unless the count is negative, exactly
        // `count` items.
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                && (count < 0 || grid.getAdapter().getCount() == count));
        return grid;
    }

    /** Taps the check box of the video whose path ends so. */
    private static void check(GridView grid, String name) {
        // Every item whose path ends with `name` is tapped, so a suffix shared by two paths
        // toggles both. Each row view is freshly inflated because no convertView is passed.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((String) grid.getAdapter().getItem(i)).endsWith(name)) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_video_check).performClick();
            }
        }
    }

    /** Lays the clip list out and taps its last row, "add videos"; returns the screen it starts. */
    private static Activity tapAddRow(VideoMergeActivity merge) {
        RecyclerView list = layOut(merge);
        // The last child is the "add videos" row that follows the clips.
        list.getChildAt(list.getChildCount() - 1).performClick();
        return AppHost.follow(merge);
    }

    private static RecyclerView layOut(VideoMergeActivity merge) {
        RecyclerView list = merge.findViewById(R.id.merge_RecydlerView);
        // A fixed 720x2000 px measure and layout make the RecyclerView create child rows that
        // getChildAt can reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    /** Drags the end thumb of a clip's range bar to the given percent. */
    private static void dragEnd(VideoMergeActivity merge, int row, float percent) {
        RangeSeekBarView bar = layOut(merge).getChildAt(row).findViewById(R.id.rsb_merge_clip_range);
        // The target x is a share of the bar width; for example, 70 on a 600 px bar gives 420.
        float to = percent / 100 * bar.getWidth();
        long t = SystemClock.uptimeMillis();
        // The press starts 5 px inside the right edge to grab the end thumb, then moves and lifts
        // at the target. All three events share one timestamp.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 5, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 5, 0));
    }

    /** Taps merge and waits for the result screen; returns the merged file. */
    private static String runMerge(final VideoMergeActivity merge) throws Exception {
        merge.mergeVideoAction(null);
        // The merge runs off the main thread, so the looper is idled until an activity start is
        // queued.
        AppHost.idleUntil(() -> shadowOf(merge).peekNextStartedActivity() != null);
        Intent next = shadowOf(merge).getNextStartedActivity();
        assertEquals(SaveActionsActivity.class.getName(), next.getComponent().getClassName());
        // Type 2 marks a merge result for the save screen.
        assertEquals(2, next.getIntExtra("type", 0));
        return next.getStringExtra("selectedVideo");
    }

    private static String probe(String file, String entries, String stream) throws Exception {
        // With "csv=p=0", ffprobe prints only the values, comma-joined, such as "320,240", and
        // trim drops the trailing newline.
        return DeviceHost.run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entries,
                "-of", "csv=p=0", file).trim();
    }
}
