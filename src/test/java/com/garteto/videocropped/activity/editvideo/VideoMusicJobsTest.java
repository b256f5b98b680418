/*
 * Drives the add-music screen through rows of its list and checks the saved file's streams with
 * ffprobe. A screen comes either from the home tile through the picker (fromHome) or straight from
 * an intent (direct). Both first make the clip and call AppHost.prepare, then wait for the rows
 * and lay them out. tapRow lays the list out again before each tap, and add taps "add" and waits
 * for the save screen. The library tests also set login prefs and answer the music screen with the
 * library's result intent.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garteto.videocropped.activity.MusicLibraryActivity;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.garteto.videocropped.host.AppHost;
import com.garteto.videocropped.host.DeviceHost;
import com.lixiangdonewg.viewcutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Music jobs (add a track, no music, soundtrack, pick from the music library) run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class VideoMusicJobsTest {

    @Test
    public void happyTrackReplacesTheSoundLoopedOverTheClip() throws Exception {
        VideoMusicActivity music = fromHome("clip.mp4");
        tapRow(music, 3);
        String out = add(music);
        assertTrue(out, out.endsWith("/VideoCut/clip_music.mp4"));
        // the 2 s ring (mp3, 44.1 kHz) looped to the 5 s clip, instead of the clip's aac
        assertStreams(out, "video", "audio,mp3,44100");
    }

    @Test
    public void noMusicAfterATrackMakesTheClipSilent() throws Exception {
        VideoMusicActivity music = fromHome("clip.mp4");
        // A track is picked first (row 4) so that row 1 has a sound to remove; the result holds
        // only a video stream.
        tapRow(music, 4);
        tapRow(music, 1);
        assertStreams(add(music), "video");
    }

    @Test
    public void soundtrackLeavesWithoutSaving() throws Exception {
        VideoMusicActivity music = direct("clip.mp4");
        tapRow(music, 3);
        // Row 2 follows a track pick here. "Add" must then only close the screen: nothing is
        // started and no file is written.
        tapRow(music, 2);
        music.addMusicAction(null);
        assertTrue(music.isFinishing());
        assertNull(shadowOf(music).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "VideoCut/clip_music.mp4").exists());
    }

    @Test
    public void vipPicksFromTheLibraryAndItsTrackIsUsed() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        DeviceHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=300:sample_rate=22050:duration=8",
                new File(dir, "song.m4a").getPath());
        DeviceHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", new File(dir, "beep.mp3").getPath());
        // A logged-in user whose expiry lies far ahead is what lets the library open instead of
        // the VIP dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("timeExpire", "2999-01-01 00:00:00").commit();
        VideoMusicActivity music = fromHome("clip.mp4");
        tapRow(music, 1);
        tapRow(music, 0);
        // The start intent is peeked, not consumed, because receiveResult needs it later to route
        // the reply.
        Intent open = shadowOf(music).peekNextStartedActivity();
        final MusicLibraryActivity library = (MusicLibraryActivity) AppHost.follow(music);
        final RecyclerView list = library.findViewById(R.id.musicLibraryRecycler);
        AppHost.idleUntil(() -> list.getAdapter() != null);
        // Both files in the Music folder are listed before the search.
        assertEquals(2, list.getAdapter().getItemCount());
        library.sortClick(null);
        ((EditText) library.findViewById(R.id.music_seachEdit)).setText("song");
        assertEquals(1, list.getAdapter().getItemCount());
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        library.carryoutClick(null);
        Intent picked = shadowOf(library).getResultIntent();
        assertTrue(library.isFinishing());
        assertEquals("song.m4a", picked.getStringExtra("musicName"));
        assertEquals(new File(dir, "song.m4a").getPath(), picked.getStringExtra("musicPath"));
        // The 8 s song is reported in milliseconds.
        assertEquals(8000, picked.getLongExtra("musicDuration", 0));
        shadowOf(music).receiveResult(open, Activity.RESULT_OK, picked);
        // the 8 s song (22.05 kHz) cut to the 5 s clip
        assertStreams(add(music), "video", "audio,mp3,22050");
    }

    @Test
    public void pickFromLocalShowsTheVipDialogToANonVip() throws Exception {
        VideoMusicActivity music = direct("clip.mp4");
        // A non-VIP tapping row 0 starts nothing and gets a dialog with a "to VIP" view.
        tapRow(music, 0);
        assertNull(shadowOf(music).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.tv_tovip) != null);
    }

    @Test
    public void libraryDoneWithNothingChosenSaysSo() throws Exception {
        AppHost.prepare();
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class).setup().get();
        // Done with no track chosen shows a toast and keeps the library open.
        library.carryoutClick(null);
        assertEquals(library.getString(R.string.msg_no_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(library.isFinishing());
    }

    @Test
    public void threeGpIsRemuxedAndThenGetsTheTrack() throws Exception {
        VideoMusicActivity music = direct("clip.3gp");
        // A 3gp input is first remuxed, and the result ends in .avi while still carrying the
        // track.
        tapRow(music, 5);
        String out = add(music);
        assertTrue(out, out.endsWith(".avi"));
        assertStreams(out, "video", "audio,mp3,44100");
    }

    @Test
    public void rmvbAndVobAreRefused() throws Exception {
        for (String name : new String[]{"clip.rmvb", "clip.vob"}) {
            // These files hold mp4 data under their names. The refusal comes as a toast before any
            // dialog is created.
            VideoMusicActivity music = direct(name);
            tapRow(music, 3);
            music.addMusicAction(null);
            assertEquals(music.getString(R.string.can_not_support_video), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void a3gpThatFailsToRemuxClosesTheDialogAndSaysSo() throws Exception {
        VideoMusicActivity music = direct("clip.3gp");
        // Three bytes replace the 3gp, so the remux step fails after the dialog has opened.
        java.nio.file.Files.write(new File(music.getIntent().getStringExtra("selectedVideo")).toPath(), new byte[]{1, 2, 3});
        tapRow(music, 3);
        music.addMusicAction(null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.idleUntil(() -> !dialog.isShowing());
        assertEquals(music.getString(R.string.add_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a3gpWhileAnotherCommandRunsClosesTheDialogAndSaysSo() throws Exception {
        VideoMusicActivity music = direct("clip.3gp");
        final FFmpeg ffmpeg = FFmpeg.getInstance(music);
        // "-re" makes this 2 s job run in real time, so a command is still running when "add" is
        // tapped.
        ffmpeg.execute(new String[]{"-re", "-f", "lavfi", "-i", "sine=duration=2", "-f", "null", "-"}, new ExecuteBinaryResponseHandler());
        tapRow(music, 3);
        music.addMusicAction(null);
        // The busy library makes the job fail at once, with the dialog already closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(music.getString(R.string.add_failed), ShadowToast.getTextOfLatestToast());
        // The test waits for the background job to end, so it does not outlast the test.
        AppHost.idleUntil(() -> !ffmpeg.isFFmpegCommandRunning());
    }

    /** Home, tile "add music", the clip in the picker, next: the music screen with its rows. */
    private static VideoMusicActivity fromHome(String name) throws Exception {
        String clip = clip(name);
        AppHost.prepare();
        // Home tile 3 opens this screen after the clip is picked.
        return withRows((VideoMusicActivity) AppHost.openEditor(3, clip));
    }

    private static VideoMusicActivity direct(String name) throws Exception {
        String clip = clip(name);
        AppHost.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMusicActivity.class).putExtra("selectedVideo", clip);
        return withRows(Robolectric.buildActivity(VideoMusicActivity.class, intent).setup().get());
    }

    private static String clip(String name) throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File named = new File(camera, name);
        // Names ending in .3gp get a real H.263 176x144 file with 8 kHz AAC. Any other name gets
        // the same 5 s mp4 data under that name.
        if (name.endsWith(".3gp")) {
            // as phones record 3gp: H.263 176x144 with AAC
            DeviceHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=176x144:rate=25:duration=5", "-f", "lavfi",
                    "-i", "sine=duration=5", "-c:v", "h263", "-c:a", "aac", "-ar", "8000", named.getPath());
        } else {
            // The clip is made as clip.mp4 and renamed, so for "clip.mp4" the rename targets the
            // same file.
            DeviceHost.makeClip(new File(camera, "clip.mp4"), 320, 240, 5).renameTo(named);
        }
        return named.getPath();
    }

    private static VideoMusicActivity withRows(VideoMusicActivity music) throws Exception {
        final RecyclerView rows = music.findViewById(R.id.musicRecycler);
        // The rows are set up on the looper, so the layout waits for the adapter.
        AppHost.idleUntil(() -> rows.getAdapter() != null);
        layOut(rows);
        return music;
    }

    private static void layOut(RecyclerView list) {
        // A measure spec of 0 is UNSPECIFIED, and the fixed 1000x3000 layout then gives every row
        // a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
    }

    private static void tapRow(VideoMusicActivity music, int row) {
        RecyclerView rows = music.findViewById(R.id.musicRecycler);
        layOut(rows);
        // findViewHolderForAdapterPosition works only on laid-out rows, which is why tapRow lays
        // the list out first.
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** Taps "add", waits for the save screen and returns the file it was given. */
    private static String add(final VideoMusicActivity music) throws Exception {
        music.addMusicAction(null);
        AppHost.idleUntil(() -> shadowOf(music).peekNextStartedActivity() != null);
        Intent save = shadowOf(music).getNextStartedActivity();
        assertEquals(SaveActionsActivity.class.getName(), save.getComponent().getClassName());
        // Type 3 marks an add-music result for the save screen.
        assertEquals(3, save.getIntExtra("type", 0));
        return save.getStringExtra("selectedVideo");
    }

    /** Each stream of the file as "type[,codec,rate]", all 5 s long (to 0.3 s). */
    private static void assertStreams(String file, String... expected) throws Exception {
        String[] lines = DeviceHost.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name,sample_rate,duration",
                "-of", "csv=p=0:nk=1", file).trim().split("\n");
        // The stream count is checked first, and the joined lines serve as the failure message.
        assertEquals(String.join("|", lines), expected.length, lines.length);
        for (int i = 0; i < lines.length; i++) {
            String[] f = lines[i].split(",");
            // For example, "mp3,audio,44100,5.0" becomes "audio,mp3,44100", while a video line
            // keeps only "video".
            String got = "video".equals(f[1]) ? f[1] : f[1] + "," + f[0] + "," + f[2];
            assertEquals(expected[i], got);
            // The duration is the last field, since video lines have no rate.
            assertEquals(lines[i], 5.0, Double.parseDouble(f[f.length - 1]), 0.3);
        }
    }
}
