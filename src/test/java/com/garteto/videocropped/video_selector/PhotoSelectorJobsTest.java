/*
 * Exercises the video picker reached from the home grid. Each test writes clips into folders of
 * external storage with ffmpeg, opens the picker from a chosen home tile, and waits for its
 * placeholder image to hide. The tile decides the mode the checks expect, and tiles below 2 first
 * pass an extra dialog. Tests then tick cells, switch albums through the title popup and tap next.
 * They check selection counts, toasts, dialogs, stats events and the intents started.
 */
package com.garteto.videocropped.video_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysano.adadapter.util.PrefsUtils;
import com.garteto.videocropped.activity.DingyueActivity;
import com.garteto.videocropped.activity.editvideo.VideoCutActivity;
import com.garteto.videocropped.activity.editvideo.VideoMergeActivity;
import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.lixiangdonewg.viewcutter.R;
import com.stats.agent.StatsAgent;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorJobsTest {

    @Test
    public void listsVideosOfASecondOrMoreByAlbumAndSwitchesAlbums() throws Exception {
        String a = clip("DCIM/Camera", "a.mp4", 2);
        // Cuts a half-second copy next to a.mp4. It must not be listed, so only the two 2-second
        // clips count.
        DeviceHost.run("ffmpeg", "-v", "error", "-i", a, "-t", "0.5", new File(new File(a).getParent(), "short.mp4").getPath());
        String b = clip("Movies", "b.mp4", 2);
        PhotoSelectorActivity ps = open(2);
        TextView title = ps.findViewById(R.id.tv_top_bar_title);
        assertEquals("全部视频", title.getText().toString());
        assertEquals(2, grid(ps).getAdapter().getCount());

        title.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView albums = (ListView) popup.getContentView();
        // There is one row more than the two folders that hold listed videos.
        assertEquals(3, albums.getAdapter().getCount());
        View movies = null;
        for (int i = 0; i < 3; i++) {
            View row = albums.getAdapter().getView(i, null, albums);
            if ("Movies".equals(((TextView) row.findViewById(R.id.tv_album_name)).getText().toString())) {
                movies = row;
            }
        }
        assertEquals("1", ((TextView) movies.findViewById(R.id.tv_album_count)).getText().toString());
        // The cover's tag under the thumbnail key holds the path of the video it shows.
        assertEquals(b, movies.findViewById(R.id.iv_album_cover).getTag(R.id.iv_video_thumb));
        movies.performClick();
        assertFalse(popup.isShowing());
        assertEquals("Movies", title.getText().toString());
        assertEquals(1, grid(ps).getAdapter().getCount());
        assertEquals(b, grid(ps).getAdapter().getItem(0));
    }

    @Test
    public void withoutVideosSaysSo() throws Exception {
        open(3);
        // With no clips at all, only the toast is checked.
        assertEquals("没有视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropKeepsOneVideoPreviewsItAndHandsItToTheCutter() throws Exception {
        clip("DCIM/Camera", "a.mp4", 2);
        clip("DCIM/Camera", "b.mp4", 3);
        PhotoSelectorActivity ps = open(0);
        // Crop mode starts with one video selected. Tapping another cell moves the selection
        // instead of adding to it.
        assertEquals(1, ps.getSelectedCount());
        String b = (String) grid(ps).getAdapter().getItem(1);
        cell(ps, b).performClick();
        assertEquals(1, ps.getSelectedCount());
        assertEquals(b, ps.getSelectedItems().get(0).getPath());
        assertTrue(((CheckBox) cell(ps, b).findViewById(R.id.cb_video_check)).isChecked());
        // Grid order is not assumed, so the expected preview length follows whichever clip the
        // second cell holds: 3000 ms for b, otherwise 2000.
        assertEquals(b.endsWith("b.mp4") ? 3000 : 2000, ((K4LVideoTrimmer) ps.findViewById(R.id.player)).getVideoDuration(), 100);

        ps.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(ps).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b, next.getStringExtra("selectedVideo"));
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(ps.isFinishing());
        assertTrue(StatsAgent.EVENTS.contains("crop_pick_video_done"));
    }

    @Test
    public void mergeHandsTheCheckedVideosToTheMergerWhichHandsThemBackChecked() throws Exception {
        String a = clip("DCIM/Camera", "a.mp4", 2);
        String b = clip("DCIM/Camera", "b.mp4", 2);
        clip("DCIM/Camera", "c.mp4", 2);
        PhotoSelectorActivity ps = open(1);
        // Merge mode starts with nothing selected, and the next button shows the count of ticked
        // videos.
        assertEquals(0, ps.getSelectedCount());
        tick(cell(ps, a));
        tick(cell(ps, b));
        assertEquals("下一步(2)", ((TextView) ps.findViewById(R.id.btn_next)).getText().toString());

        ps.findViewById(R.id.btn_next).performClick();
        assertTrue(ps.isFinishing());
        assertTrue(StatsAgent.EVENTS.contains("merge_pick_video_done"));
        Activity merge = AppHost.follow(ps);
        assertTrue(merge instanceof VideoMergeActivity);
        ArrayList<VideoSegment> clips = merge.getIntent().getParcelableArrayListExtra("selectVideos");
        assertEquals(a, clips.get(0).getPath());
        assertEquals(b, clips.get(1).getPath());

        RecyclerView list = merge.findViewById(R.id.merge_RecydlerView);
        // The list has no layout in a test, so it is laid out by hand to create its view holders.
        list.layout(0, 0, 1000, 2000);
        // The item after the two clips opens the picker again. Both stay selected, and the picker
        // is started with type 2.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        PhotoSelectorActivity again = loaded(AppHost.follow(merge));
        assertEquals(2, again.getSelectedCount());
        assertEquals("下一步(2)", ((TextView) again.findViewById(R.id.btn_next)).getText().toString());
        assertTrue(again.getSelectedItems().get(0).getPath().matches(".*/[ab].mp4") && again.getSelectedItems().get(1).getPath().matches(".*/[ab].mp4"));
        assertEquals(2, again.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void aMergeSelectionIsOneAcrossAlbums() throws Exception {
        String a = clip("DCIM/Camera", "a.mp4", 2);
        String b = clip("Movies", "b.mp4", 2);
        PhotoSelectorActivity ps = open(1);
        tick(cell(ps, a));
        tick(cell(ps, b));
        // Switching albums keeps the selection. Ticking a in Camera unchecks it and leaves only b.
        albumRow(ps, "Camera").performClick();
        CheckBox box = tick(cell(ps, a));
        assertFalse(box.isChecked());
        assertEquals("下一步(1)", ((TextView) ps.findViewById(R.id.btn_next)).getText().toString());
        assertEquals(b, ps.getSelectedItems().get(0).getPath());
    }

    @Test
    public void mergeRefusesASixthVideo() throws Exception {
        for (int i = 0; i < 6; i++) {
            clip("DCIM/Camera", i + ".mp4", 1);
        }
        PhotoSelectorActivity ps = open(1);
        // The first five ticks are accepted. The sixth is refused with a toast and left unchecked.
        for (int i = 0; i < 5; i++) {
            tick(grid(ps).getAdapter().getView(i, null, grid(ps)));
        }
        CheckBox sixth = tick(grid(ps).getAdapter().getView(5, null, grid(ps)));
        assertEquals("最多选择5", ShadowToast.getTextOfLatestToast());
        assertFalse(sixth.isChecked());
        assertEquals(5, ps.getSelectedCount());
    }

    @Test
    public void aSecondCheckInSingleChoiceAsksForVipIsUndoneAndNotHandedOn() throws Exception {
        clip("DCIM/Camera", "a.mp4", 2);
        clip("DCIM/Camera", "b.mp4", 2);
        PhotoSelectorActivity ps = open(3);
        String other = (String) grid(ps).getAdapter().getItem(1);
        // In single choice without a paid account, a second tick is undone and a guide dialog
        // shows. Its ok button leads to the vip dialog, and no activity starts.
        CheckBox box = tick(cell(ps, other));
        assertFalse(box.isChecked());
        assertEquals(1, ps.getSelectedCount());
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.ok_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tovip));
        assertNull(shadowOf(ps).getNextStartedActivity());

        // Marks the user as logged in with an expiry far ahead.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putBoolean("isLogin", true)
                .putString("timeExpire", "2999-01-01 00:00:00").commit();
        tick(cell(ps, other));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(1, ps.getSelectedCount());
        // Even then the second tick is not kept; the ok button opens DingyueActivity for a result.
        assertEquals(DingyueActivity.class.getName(), shadowOf(ps).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ps.findViewById(R.id.btn_next).performClick();
        // Next still hands on the first grid item.
        assertEquals(grid(ps).getAdapter().getItem(0), shadowOf(ps).getNextStartedActivity().getStringExtra("selectedVideo"));
    }

    @Test
    public void refusesTsAndVobAndAMergeOfOne() throws Exception {
        String a = clip("DCIM/Camera", "a.mp4", 2);
        String ts = clip("DCIM/Camera", "t.ts", 2);
        String vob = new File(new File(a).getParent(), "v.vob").getPath();
        // The ts clip comes from makeClip, while the vob is re-encoded from a.mp4 as MPEG-2 video
        // with MP2 audio.
        DeviceHost.run("ffmpeg", "-v", "error", "-i", a, "-c:v", "mpeg2video", "-c:a", "mp2", vob);
        PhotoSelectorActivity ps = open(1);
        View next = ps.findViewById(R.id.btn_next);
        tick(cell(ps, a));
        // With one video selected, next in merge mode starts nothing.
        next.performClick();
        assertNull(shadowOf(ps).getNextStartedActivity());
        tick(cell(ps, vob));
        next.performClick();
        // A vob in the selection blocks next, with a toast naming its extension. After swapping
        // vob for ts, ts is refused the same way.
        assertEquals("不支持的视频格式：vob", ShadowToast.getTextOfLatestToast());
        tick(cell(ps, vob));
        tick(cell(ps, ts));
        next.performClick();
        assertEquals("不支持的视频格式：ts", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ps).getNextStartedActivity());
        assertFalse(ps.isFinishing());
    }

    @Test
    public void mergePreviewsAFirstVideoWhoseDurationHasAFraction() throws Exception {
        clip("DCIM/Camera", "a.mp4", 2);
        ContentValues fraction = new ContentValues();
        fraction.put(MediaStore.Video.Media.DURATION, "2000.5");
        // The fractional duration is written before launch, so the preview of the first video must
        // still read about 2000 ms.
        PhotoSelectorActivity ps = open(1, fraction);
        assertEquals(2000, ((K4LVideoTrimmer) ps.findViewById(R.id.player)).getVideoDuration(), 100);
    }

    private static String clip(String folder, String name, int seconds) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return DeviceHost.makeClip(new File(dir, name), 160, 120, seconds).getPath();
    }

    /** From the home screen with storage granted (and a free use for crop and merge), taps the tile; the loaded selector. Each of changes is written to every video row first. */
    private static PhotoSelectorActivity open(int tile, ContentValues... changes) throws Exception {
        AppHost.prepare();
        // A null selection writes each change to every video row before the home screen is
        // launched.
        for (ContentValues change : changes) {
            RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, change, null, null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        PrefsUtils.putValue(RuntimeEnvironment.getApplication(), "video_count", 1);
        Activity home = AppHost.launch();
        ((GridView) home.findViewById(R.id.home_grid)).performItemClick(null, tile, tile);
        // Tiles 0 and 1 show a dialog whose fbt_todo button must be tapped before the picker
        // opens.
        if (tile < 2) {
            ShadowDialog.getLatestDialog().findViewById(R.id.fbt_todo).performClick();
        }
        return loaded(AppHost.follow(home));
    }

    private static PhotoSelectorActivity loaded(Activity activity) throws Exception {
        final PhotoSelectorActivity ps = (PhotoSelectorActivity) activity;
        // The picker counts as loaded once its placeholder image is no longer visible.
        AppHost.idleUntil(() -> ps.findViewById(R.id.def_img).getVisibility() != View.VISIBLE);
        return ps;
    }

    private static GridView grid(PhotoSelectorActivity ps) {
        return ps.findViewById(R.id.gv_photos);
    }

    /** The row of the album list, opened from the title, that names the album. */
    private static View albumRow(PhotoSelectorActivity ps, String name) {
        ps.findViewById(R.id.tv_top_bar_title).performClick();
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The loop has no end bound, so the name must be among the rows.
        for (int i = 0; ; i++) {
            View row = albums.getAdapter().getView(i, null, albums);
            if (name.equals(((TextView) row.findViewById(R.id.tv_album_name)).getText().toString())) {
                return row;
            }
        }
    }

    /** The grid cell of the video at path, as the grid shows it now. */
    private static View cell(PhotoSelectorActivity ps, String path) {
        GridView grid = grid(ps);
        for (int i = 0; ; i++) {
            if (path.equals(grid.getAdapter().getItem(i))) {
                // getView with no view to reuse builds a fresh cell bound to the current state,
                // not the one on screen. The path must be in the grid, because the loop has no end
                // bound.
                return grid.getAdapter().getView(i, null, grid);
            }
        }
    }

    /** Taps the cell's check box as a user can (it must take taps). */
    private static CheckBox tick(View cell) {
        CheckBox box = cell.findViewById(R.id.cb_video_check);
        // The assert makes sure the box takes taps, since performClick would run even on a box a
        // user could not tap.
        assertTrue(box.isClickable());
        box.performClick();
        return box;
    }
}
