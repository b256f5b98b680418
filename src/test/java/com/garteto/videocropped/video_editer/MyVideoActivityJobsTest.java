/*
 * Drives the saved-videos screen end to end. Each test copies one generated clip into the VideoCut
 * folder under the given names, opens the screen from the home tile, and waits until the list
 * shows every file. Tests then use row taps, the long-press menu, the rename and confirm dialogs,
 * and the search and edit buttons. They check files on disk, rows, toasts and started intents.
 * List changes that reach the main looper later are awaited with AppHost.idleUntil, never assumed.
 */
package com.garteto.videocropped.video_editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.activity.editvideo.SaveActionsActivity;
import com.garteto.videocropped.activity.editvideo.VideoCutActivity;
import com.garteto.videocropped.activity.editvideo.VideoMergeActivity;
import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.garteto.videocropped.video_play.VideoPlayActivity;
import com.garteto.videocropped.video_selector.VideoSegment;
import com.lixiangdonewg.viewcutter.R;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityJobsTest {

    /**
     * Static so the ffmpeg run happens only on the first open while this class stays loaded. Later
     * tests copy the same file.
     */
    private static File clip;

    @Test
    public void homeListsVideoCutNewestFirst() throws Exception {
        // "new.mp4" is copied second, so it is a minute newer and must come first. The 2-second
        // clip shows as "00:02", and the size is the byte count divided by 1024, rounded down.
        MyVideoActivity mv = open("old.mp4", "new.mp4");
        View first = row(mv, 0);
        assertEquals("new", text(first, R.id.tv_my_video_title));
        assertEquals("00:02", text(first, R.id.tv_my_video_duration));
        assertEquals(new File(dir(), "new.mp4").length() / 1024 + "KB", text(first, R.id.tv_my_video_size));
        assertEquals("old", text(row(mv, 1), R.id.tv_my_video_title));
    }

    @Test
    public void resultScreenMarksTheJustSavedVideo() throws Exception {
        open("old.mp4", "new.mp4");
        Intent save = new Intent(RuntimeEnvironment.getApplication(), SaveActionsActivity.class)
                .putExtra("selectedVideo", new File(dir(), "new.mp4").getPath()).putExtra("type", 1);
        SaveActionsActivity result = Robolectric.buildActivity(SaveActionsActivity.class, save).setup().get();
        // Saving with type 1 leads to the saved-videos screen, which is followed from the result
        // activity.
        result.saveVideoAction(null);
        MyVideoActivity mv = (MyVideoActivity) AppHost.follow(result);
        AppHost.idleUntil(() -> list(mv).getChildCount() == 2);
        // Only the row of the path handed to the save screen, the newest and so first, is drawn in
        // the accent colour.
        assertEquals(mv.getResources().getColor(R.color.accent), title(row(mv, 0)).getCurrentTextColor());
        assertNotEquals(mv.getResources().getColor(R.color.accent), title(row(mv, 1)).getCurrentTextColor());
    }

    @Test
    public void tapPlaysTheVideoWithItsTitle() throws Exception {
        MyVideoActivity mv = open("a.mp4");
        row(mv, 0).performClick();
        Activity play = AppHost.follow(mv);
        assertTrue(play instanceof VideoPlayActivity);
        assertEquals("a", ((TextView) play.findViewById(R.id.play_title)).getText().toString());
        // The tolerance allows the clip's probed length to differ a little from exactly two
        // seconds.
        assertEquals(2000, ((K4LVideoTrimmer) play.findViewById(R.id.play_video)).getVideoDuration(), 100);
    }

    @Test
    public void renameRenamesTheFileAndTheRow() throws Exception {
        MyVideoActivity mv = open("a.mp4");
        MaterialDialog dialog = renameDialog(mv);
        dialog.getInputEditText().setText("b");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(new File(dir(), "b.mp4").isFile());
        assertFalse(new File(dir(), "a.mp4").exists());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The row's new title arrives after a reload, so it is awaited.
        AppHost.idleUntil(() -> "b".equals(title(row(mv, 0)).getText().toString()));
        row(mv, 0).performClick();
        // The tap must carry the new path, which shows the row's data changed and not just its
        // text.
        VideoSegment played = shadowOf(mv).getNextStartedActivity().getParcelableExtra("selectedVideo");
        assertEquals(new File(dir(), "b.mp4").getPath(), played.getPath());
    }

    @Test
    public void renameRefusesTheSameATakenAndAnEmptyName() throws Exception {
        MyVideoActivity mv = open("a.mp4", "b.mp4");
        MaterialDialog dialog = renameDialog(mv);
        // Checks run on every text change. A taken name and an empty name disable the button, and
        // a free name enables it. The video's own name "a" also counts as taken.
        dialog.getInputEditText().setText("b");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        assertEquals("文件名已存在", dialog.getContentView().getText().toString());
        dialog.getInputEditText().setText("");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        assertEquals("文件名不能为空", dialog.getContentView().getText().toString());
        dialog.getInputEditText().setText("c");
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("a");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        assertEquals("文件名已存在", dialog.getContentView().getText().toString());
    }

    @Test
    public void renameUnderASearchRenamesTheFoundRow() throws Exception {
        MyVideoActivity mv = open("cat.mp4", "dog.mp4", "owl.mp4");
        mv.findViewById(R.id.myVideo_seach).performClick();
        ((TextView) mv.findViewById(R.id.myVideo_seachEdit)).setText("cat");
        // The search matches by name, so only cat is listed when renaming.
        AppHost.idleUntil(() -> list(mv).getChildCount() == 1);
        MaterialDialog dialog = renameDialog(mv);
        dialog.getInputEditText().setText("fox");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(new File(dir(), "fox.mp4").isFile() && new File(dir(), "owl.mp4").isFile());
        AppHost.idleUntil(() -> "fox".equals(title(row(mv, 0)).getText().toString()));
        ((TextView) mv.findViewById(R.id.myVideo_seachEdit)).setText("");
        AppHost.idleUntil(() -> list(mv).getChildCount() == 3);
        assertEquals("owl", title(row(mv, 0)).getText().toString());
        assertEquals("fox", title(row(mv, 2)).getText().toString());
    }

    @Test
    public void cutOpensTheCutterOnTheVideo() throws Exception {
        MyVideoActivity mv = open("a.mp4");
        menu(mv, R.id.myVideo_reCut);
        Intent next = shadowOf(mv).getNextStartedActivity();
        assertEquals(VideoCutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(dir(), "a.mp4").getPath(), next.getStringExtra("selectedVideo"));
        // Recutting hands over the path as a plain string extra and closes this screen.
        assertTrue(mv.isFinishing());
    }

    @Test
    public void mergeOpensTheMergerWithTheVideo() throws Exception {
        MyVideoActivity mv = open("a.mp4");
        menu(mv, R.id.myVideo_reMerge);
        Intent next = shadowOf(mv).getNextStartedActivity();
        assertEquals(VideoMergeActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<VideoSegment> videos = next.getParcelableArrayListExtra("selectVideos");
        // Merging hands over a list of VideoSegment objects, even for one video.
        assertEquals(new File(dir(), "a.mp4").getPath(), videos.get(0).getPath());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        MyVideoActivity mv = open("a.mp4");
        menu(mv, R.id.myVideo_share);
        Intent chooser = shadowOf(mv).getNextStartedActivity();
        // The send intent sits inside a chooser, under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.mp4"));
    }

    @Test
    public void showPathShowsWhereTheFileIs() throws Exception {
        MyVideoActivity mv = open("a.mp4");
        menu(mv, R.id.myVideo_path);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("视频位置", dialog.getTitleView().getText().toString());
        String content = dialog.getContentView().getText().toString();
        // The content is passed as the failure message so a mismatch shows the actual text.
        assertTrue(content, content.startsWith("手机存储：") && content.endsWith("VideoCut/a.mp4"));
    }

    @Test
    public void deleteFromTheMenuDeletesAfterConfirming() throws Exception {
        MyVideoActivity mv = open("a.mp4", "b.mp4");
        // The menu acts on row 0, which is b, the newest. Confirming deletes b and leaves a.
        menu(mv, R.id.myVideo_deleat);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(dir(), "b.mp4").exists());
        AppHost.idleUntil(() -> list(mv).getChildCount() == 1);
        assertEquals("a", title(row(mv, 0)).getText().toString());
    }

    @Test
    public void batchDeleteDeletesTheCheckedVideosOnlyOnOk() throws Exception {
        MyVideoActivity mv = open("a.mp4", "b.mp4", "c.mp4");
        TextView edit = mv.findViewById(R.id.myVideo_goEdit);
        // The first tap enters check mode and relabels the button. With boxes checked, the next
        // tap asks for confirmation.
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
        check(mv, true).performClick();
        edit.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        check(mv, false);
        assertTrue(new File(dir(), "c.mp4").exists());
        edit.performClick();
        check(mv, true).performClick();
        // In check mode a row tap toggles its box. Here it adds a, the oldest, to c.
        row(mv, 2).performClick();
        edit.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(dir(), "c.mp4").exists());
        assertFalse(new File(dir(), "a.mp4").exists());
        assertEquals("编辑", edit.getText().toString());
        AppHost.idleUntil(() -> list(mv).getChildCount() == 1);
        assertEquals("b", title(row(mv, 0)).getText().toString());
    }

    @Test
    public void searchFiltersByNameAndCancelRestores() throws Exception {
        MyVideoActivity mv = open("cat.mp4", "dog.mp4");
        mv.findViewById(R.id.myVideo_seach).performClick();
        ((TextView) mv.findViewById(R.id.myVideo_seachEdit)).setText("dog");
        AppHost.idleUntil(() -> list(mv).getChildCount() == 1);
        assertEquals("dog", title(row(mv, 0)).getText().toString());
        // During a search the edit button acts as cancel and brings back the full list.
        mv.findViewById(R.id.myVideo_goEdit).performClick();
        AppHost.idleUntil(() -> list(mv).getChildCount() == 2);
    }

    @Test
    public void twoQuickReloadsListEachVideoOnceNewestFirst() throws Exception {
        MyVideoActivity mv = open("old.mp4", "new.mp4");
        // Search followed by cancel, done twice, starts overlapping reloads.
        for (int i = 0; i < 2; i++) {
            mv.findViewById(R.id.myVideo_seach).performClick();
            mv.findViewById(R.id.myVideo_goEdit).performClick();
        }
        // The real sleep lets the loading work off the main thread finish. Idling the main looper
        // then applies the posted results, and the adapter must hold two items, not four.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, list(mv).getAdapter().getItemCount());
        assertEquals("new", title(row(mv, 0)).getText().toString());
    }

    @Test
    public void leavingASearchListsAVideoWhoseDurationHasAFraction() throws Exception {
        MyVideoActivity mv = open("a.mp4");
        ContentValues fraction = new ContentValues();
        fraction.put(MediaStore.Video.Media.DURATION, "2000.5");
        // A null selection writes the fractional text duration into every video row.
        mv.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fraction, null, null);
        mv.findViewById(R.id.myVideo_seach).performClick();
        ((TextView) mv.findViewById(R.id.myVideo_seachEdit)).setText("zzz");
        AppHost.idleUntil(() -> list(mv).getChildCount() == 0);
        // Going back from the search reloads the list, which must still show 2000.5 ms as "00:02".
        mv.onBackPressed();
        AppHost.idleUntil(() -> list(mv).getChildCount() == 1);
        assertEquals("00:02", text(row(mv, 0), R.id.tv_my_video_duration));
    }

    /** The first row's check box, once the grid shows or hides the boxes. */
    private static View check(MyVideoActivity mv, boolean shown) throws Exception {
        // Waits until the box's visibility matches the wanted state, then fetches it again.
        AppHost.idleUntil(() -> row(mv, 0).findViewById(R.id.cb_my_video_check).isShown() == shown);
        return row(mv, 0).findViewById(R.id.cb_my_video_check);
    }

    private static MaterialDialog renameDialog(MyVideoActivity mv) {
        menu(mv, R.id.myVideo_reName);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses the first row and taps an item of the menu that opens. */
    private static void menu(MyVideoActivity mv, int item) {
        row(mv, 0).performLongClick();
        // The popup is the latest one the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        // Idling lets the tap's posted work run, after which the menu must have closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(popup.isShowing());
    }

    private static MyVideoActivity open(String... names) throws Exception {
        if (clip == null) {
            // A 160x120 clip, two seconds long.
            clip = DeviceHost.makeClip(File.createTempFile("myvideo", ".mp4"), 160, 120, 2);
        }
        dir().mkdirs();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir(), names[i]);
            // Without REPLACE_EXISTING the copy throws if the name exists, so each test must start
            // with an empty folder.
            Files.copy(clip.toPath(), f.toPath());
            // Modification times step by one minute in the order of the names, so later names are
            // newer.
            f.setLastModified(1700000000000L + i * 60000L);
        }
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = AppHost.launch();
        home.findViewById(R.id.home_Myvideo).performClick();
        final MyVideoActivity mv = (MyVideoActivity) AppHost.follow(home);
        // Waits for one row per name. With no names it returns at once.
        AppHost.idleUntil(() -> list(mv).getChildCount() == names.length);
        return mv;
    }

    private static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "VideoCut");
    }

    private static RecyclerView list(MyVideoActivity mv) {
        return mv.findViewById(R.id.myVideo_recycleView);
    }

    private static View row(MyVideoActivity mv, int i) {
        // getChildAt counts only laid-out rows, so the index is the on-screen position from the
        // top.
        return list(mv).getChildAt(i);
    }

    private static TextView title(View row) {
        return row.findViewById(R.id.tv_my_video_title);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
