/*
 * Lets the user add background music to one selected video, then hands the finished file to a save
 * screen. onCreate parses the video into the trimmer view, loads the ffmpeg binary, and copies
 * five bundled ringtones to the public Music folder on a worker thread before building the choice
 * list on the main thread. The list choice sets the shared mode fields (musicStatus, isLocalVideo,
 * isDicMusic, musicPath, musicItemDuration). The trimmer callback sets the time window.
 * addMusicAction turns these into a chain of ffmpeg commands that runFfmpeg runs one at a time
 * through queuedCommands, showing step progress in a dialog. Only a successful final step calls
 * openSaveActions, which exports outputPath and opens the save screen.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.cysano.login.user.UserManager;
import com.cysano.paycommon.LoginManager;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.activity.MusicLibraryActivity;
import com.garteto.videocropped.activity.model.MusicItem;
import com.garteto.videocropped.adapter.MusicAdapter;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.constans.AppConstants;
import com.garteto.videocropped.utils.ExportTask;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.LogUtils;
import com.cysano.adadapter.util.PrefsUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.video_selector.VideoItem;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

/**
 * Of the trimmer listener methods, only onVideoEditFinished does anything: it stores the chosen
 * time window used by every ffmpeg command below.
 */
public class VideoMusicActivity extends AppCompatActivity implements View.OnClickListener, OnK4LVideoListener, OnTrimVideoListener {

    private static final String TAG = VideoMusicActivity.class.getCanonicalName();
    /**
     * Duration reported by LibVLC when loadSelectedVideo parses the input; the same value is
     * handed to the trimmer.
     */
    long videoDuration;
    /**
     * Preview player for the selected ringtone. Each time the selection changes, processing
     * starts, the activity stops or it finishes, the player is paused, released and set to null.
     */
    private MediaPlayer musicPlayer;
    private K4LVideoTrimmer videoTrimmer;
    private AVLoadingIndicatorView loadingIndicator;
    private long trimmerDurationMs = 0;
    /**
     * Path of the video being edited, read from the "selectedVideo" extra. convert3gpToAvi
     * replaces it with the converted avi path so later steps read that file.
     */
    private String inputPath = "";
    /**
     * Music to add: for a ringtone it is the VideoItem path built in loadRingtones; for a library
     * pick it is the "musicPath" result extra.
     */
    private String musicPath = "";
    private String clippedVideoPath = "";
    private String noMusicVideoPath = "";
    private String totalMusicPath = "";
    /**
     * Empty means musicPath is used as it is. Otherwise it names the cache mp3 that a flag 5
     * command converts the music into. startProcess clears it before each run.
     */
    private String dicMusicPath = "";
    private String clipMusicPath = "";
    private RelativeLayout musicItemLayout;
    /**
     * One entry per bundled ringtone, filled on the loader thread. Entry i matches raws[i] and
     * list position i + 3.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * True once a ringtone or library track is chosen, false after "no music". runFfmpeg's
     * onSuccess and the main branch in processVideo both switch on it.
     */
    private boolean isLocalVideo = false;
    /**
     * List position of the last ringtone tapped; it stays below 3 until a ringtone is chosen.
     */
    private int selectedMusicDicPosition = 0;
    private long musicVideoStartMs = 0;
    /**
     * Trim window in milliseconds. -1 means the user never edited the range, and startProcess then
     * uses the trimmer's full duration.
     */
    private long musicVideoEndMs = -1;
    /**
     * Music length in milliseconds, from MediaPlayer for a ringtone or the "musicDuration" extra
     * for a library pick. processVideo compares it with the window to decide whether the music
     * must be looped.
     */
    private long musicItemDuration = 0;
    private String separator = File.separator;

    // ProgressDialog
    private MaterialDialog progressDialog = null;
    private MaterialDialog progressDiaformu = null;
    /**
     * Progress times in seconds, parsed from ffmpeg output lines for the matching command flag.
     */
    private float videoProgressTime ;
    private float bgmProgressTime;
    private float delBgmProgressTime;
    private float musicVideoProgressTime;
    private String outputPath = "";
    /**
     * True for a bundled ringtone, false for a track returned by the music library.
     */
    private boolean isDicMusic = true;
    /**
     * Labels shown as "(step/totalStep)". step goes up once in onFinish for every command that
     * finishes, so the label follows commands actually run rather than planned steps.
     */
    private int totalStep = 0;
    private int step = 0;

    /**
     * Bundled tracks. Index i is copied under AppConstants.ringFileNames[i] and shown at list
     * position i + 3.
     */
    private int[] raws = new int[]{R.raw.ring1,
            R.raw.ring2,
            R.raw.ring3,
            R.raw.ring4,
            R.raw.ring5};
    private RecyclerView musicRecycler;
    private ArrayList<MusicItem> musicItems;
    private LinearLayoutManager layoutManager;
    private MusicAdapter musicAdapter;
    private File musicDir;
    /**
     * 0 adds music, 1 strips the audio, 2 keeps the original soundtrack; set by the list clicks
     * and by a library result.
     */
    private int musicStatus;
    private LibVLC libVlc = null;
    /**
     * Created with the activity, so it posts to the main thread. The loader thread uses it to
     * build the list, and onStart uses it to delay resetTrimmerTask.
     */
    private Handler handler = new Handler();
    /**
     * Resumes the trimmer and sets its video size to 0; onStart schedules it after each start.
     */
    Runnable resetTrimmerTask = new Runnable() {
        @Override
        public void run() {
            if (videoTrimmer != null) {
                videoTrimmer.resume();
                videoTrimmer.setVideoSize(0);
            }
        }
    };


    // FFMPEG Class Object to Get FFMPEG Instance
    private FFmpeg ffmpeg;


    /**
     * Entry point of the add action. rmvb and vob inputs are refused with a toast, 3gp is first
     * converted to avi and then processed, and any other extension goes straight to startProcess.
     * Extensions are compared ignoring case.
     */
    public void addMusicAction(View v) {

        AnalyticsEvents.AppsFlyerEvents.logMusicStart(this);

        if ("rmvb".equalsIgnoreCase(UiUtils.getFileExtension(inputPath))) {
            Toast toast = Toast.makeText(VideoMusicActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_LONG);
            toast.show();
            // The hook check passes the shown toast to the tracking library when Toast.show is
            // hooked; the same pattern follows every toast below.
            if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
            }
        } else if ("vob".equalsIgnoreCase(UiUtils.getFileExtension(inputPath))) {
            Toast toast = Toast.makeText(VideoMusicActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_LONG);
            toast.show();
            if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
            }
        } else if ("3gp".equalsIgnoreCase(UiUtils.getFileExtension(inputPath))) {
            convert3gpToAvi();
        } else {
            startProcess();
        }
    }
    /**
     * Needs musicItems from initMusicList and a filled videoItems. loadRingtones calls it on the
     * main thread only after all ringtones are copied, so every click can index videoItems.
     */
    void setupMusicList() {
        layoutManager = new LinearLayoutManager(this);
        musicRecycler.setLayoutManager(layoutManager);
        musicAdapter = new MusicAdapter(this, musicItems);
        musicRecycler.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(new MusicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TextView musicItem, final int position) {
                // The tapped position is stored under the "position" preference key before any
                // branch runs.
                PrefsUtils.putValue(VideoMusicActivity.this, "position", position);
                // Position 0 opens the music library for a result under request 1005, which
                // onActivityResult handles.
                if (position == 0) {
                    if("googlePlay".equals("xiaomi"))
                    {
                        Intent intent = new Intent(VideoMusicActivity.this, MusicLibraryActivity.class);
                        intent.putExtra("isMp3", false);
                        UiUtils.startActivityWithRequest(VideoMusicActivity.this, intent, 1005);
                    }
                    else
                    {
                        // Only VIP users reach the picker; others get the VIP dialog and the
                        // selection stays as it was.
                        if(UserManager.isVip((Context) VideoMusicActivity.this)) {
                            Intent intent = new Intent(VideoMusicActivity.this, MusicLibraryActivity.class);
                            intent.putExtra("isMp3", false);
                            UiUtils.startActivityWithRequest(VideoMusicActivity.this, intent, 1005);
                        }
                        else if(!UserManager.isVip((Context) VideoMusicActivity.this))
                        {
                            LoginManager.getInstance().showVipDialog(VideoMusicActivity.this);
                        }
                    }
                } else if (position == 1) {
                    musicStatus = 1;
                    isLocalVideo = false;
                    videoTrimmer.setVolume(0);
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                        musicPlayer.release();
                        musicPlayer = null;
                    }
                    // Clearing every item and then marking one keeps exactly one row selected.
                    for (MusicItem item : musicItems) {
                        item.setSelected(false);
                    }
                    musicItems.get(position).setSelected(true);
                    musicAdapter.notifyDataSetChanged();

                } else if (position == 2) {
                    musicStatus = 2;
                    videoTrimmer.setVolume(100);
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                        musicPlayer.release();
                        musicPlayer = null;
                    }
                    for (MusicItem item : musicItems) {
                        item.setSelected(false);
                    }
                    musicItems.get(position).setSelected(true);
                    musicAdapter.notifyDataSetChanged();
                } else {
                    musicStatus = 0;
                    isLocalVideo = true;
                    isDicMusic = true;
                    selectedMusicDicPosition = position;
                    videoTrimmer.setVolume(0);
                    for (MusicItem item : musicItems) {
                        item.setSelected(false);
                    }
                    musicItems.get(position).setSelected(true);
                    musicAdapter.notifyDataSetChanged();

                    VideoItem videoItem = videoItems.get(position - 3);
                    musicPath = videoItem.getPath();

                    Log.d(TAG, "hehehe: " + musicPath);

                    // release the previous player
                    if (musicPlayer != null) {
                        musicPlayer.pause();
                        musicPlayer.release();
                        musicPlayer = null;
                    }
                    // The preview plays the raw resource inside the package, not the copy in the
                    // Music folder.
                    musicPlayer = MediaPlayer.create(VideoMusicActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + raws[position - 3]));
                    if (musicPlayer != null) {
                        musicPlayer.start();
                        // MediaPlayer reports milliseconds, the same unit as the trim window.
                        musicItemDuration = musicPlayer.getDuration();//音频时间

                        // After the first completion the track restarts and looping is turned on,
                        // so later loops need no callback.
                        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.start();
                                mp.setLooping(true);
                            }
                        });
                    } else if (musicPlayer != null) {
                        musicPlayer.pause();
                        musicPlayer.release();
                        musicPlayer = null;
                    }
                }
            }
        });
    }

    /**
     * Filled from a string resource in onCreate and shown while a 3gp file is converted.
     */
    String decodingMessage = "";
    String audio3gppMime = "audio/3gpp";

    /**
     * Returns false when the file has an audio/3gpp track or cannot be read
     */
    private boolean canCopyAudio(String url){
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(url);
            int mediaFormatSize = mediaExtractor.getTrackCount();
            boolean isSupport = true; // default support
            // Every track is checked; a single audio/3gpp track is enough to return false.
            // processVideo then re-encodes the audio to aac instead of copying it.
            for (int i = 0; i < mediaFormatSize; i++) {
                MediaFormat mMediaFormat = mediaExtractor.getTrackFormat(i);
                String mime = mMediaFormat.getString("mime");
                Log.e(TAG, mime + "");
                if (audio3gppMime.equals(mime)){
                    isSupport = false;
                }
            }
            mediaExtractor.release();
            return isSupport;
        }catch (Exception e){
            mediaExtractor.release();
            return false;
        }
    }

    /**
     * Method to convert a 3gp video to avi
     */
    String aviPath;
    /**
     * Writes an avi named with the current time in milliseconds into the output dir, with the
     * video stream copied. On success it continues with startProcess on the new file.
     */
    void convert3gpToAvi() {

        aviPath = FileUtils.getOutputDir(this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".avi";
        String[] command = new String[]{"-i", inputPath, "-vcodec", "copy", aviPath};

        if (ffmpeg == null) {
            ffmpeg = FFmpeg.getInstance(this);
        }

        try {

            progressDialog = new MaterialDialog.Builder(this)
                    .title(getString(R.string.add_music))
                    .content(getString(R.string.delete_original_music))
                    .progress(false, 0, true)
                    .progressPercentFormat(NumberFormat.getPercentInstance())
                    .backgroundColor(Color.WHITE)
                    .titleColor(Color.BLACK)
                    .contentColor(Color.GRAY)
                    .positiveColor(Color.BLACK)
                    .negativeColor(Color.BLACK)
                    .show();
            progressDialog.setMaxProgress(100);
            progressDialog.setCancelable(false);
            // Runs through ffmpeg directly with the no-op listener, so it does not use
            // queuedCommands or the step counters that runFfmpeg keeps.
            ffmpeg.execute(command, new EmptyFfmpegListener() {
                @Override
                public void onSuccess(String str) {
                    super.onSuccess(str);
                    Log.e(TAG, "3gp - flv onSuccess" + str);
                    inputPath = aviPath;
                    // Replaces the "_music" name chosen in loadSelectedVideo with a fresh
                    // time-stamped avi name for the final file.
                    outputPath = FileUtils.getOutputDir(VideoMusicActivity.this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".avi";
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    startProcess();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    Log.e(TAG, "3gp - flv onFinish");
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    // Conversion output is not parsed; the dialog shows a fixed 60 percent while
                    // output arrives.
                    progressDialog.setContent(decodingMessage);
                    progressDialog.setProgress(60);
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e(TAG, "3gp - flv onFailure " + message);
                    progressDialog.dismiss();
                    Toast.makeText(VideoMusicActivity.this, getString(R.string.add_failed), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(VideoMusicActivity.this, getString(R.string.add_failed), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * A single-thread executor runs the copy. shutdown lets the one submitted task finish and then
     * ends the thread.
     */
    void loadRingtones() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < raws.length; i++) {

                    // Each raw is written as the name from ringFileNames without its extension
                    // plus ".m4a". writeStreamToFile skips files that already exist, so the copy
                    // happens once per file.
                    copyRawToFile(VideoMusicActivity.this, raws[i], FileUtils.stripExtension(AppConstants.ringFileNames[i]) + ".m4a", musicDir.getAbsolutePath());

                    // The VideoItem path uses the ringFileNames name unchanged, which can differ
                    // from the .m4a copy. processVideo checks whether that path exists and falls
                    // back to the .m4a name.
                    VideoItem videoItem = new VideoItem(musicDir.getAbsolutePath() + "/" + AppConstants.ringFileNames[i], FileUtils.stripExtension(AppConstants.ringFileNames[i]), false);
                    videoItems.add(videoItem);
                }
                // The RecyclerView must be set up on the main thread, so the list build is posted
                // back through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupMusicList();
                    }
                });
            }
        });
        executor.shutdown();

    }


    /**
     * Method to copy file from Raw to new Directory(Music)
     */
    public void copyRawToFile(Context context, int rawId, String toFileName, String rootPath) {
        InputStream in = context.getResources().openRawResource(rawId);
        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        this.writeStreamToFile(rootPath + separator + toFileName, in);
    }

    /**
     * Write a new file in the specified path if it does not exist yet
     */
    public void writeStreamToFile(String fileName, InputStream in) {
        File f = new File(fileName);
        try {
            if (!f.exists()) {
                FileOutputStream out = new FileOutputStream(f);
                byte[] buf = new byte[in.available()];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * initializing views and events
     */
    private void loadSelectedVideo() {
        inputPath = this.getIntent().getStringExtra("selectedVideo");

        if (TextUtils.isEmpty(inputPath)) {
            Toast toast = Toast.makeText(this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG);
            toast.show();
            if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
            }
            finish();
        } else {

            Log.d(TAG, "initUI: " + inputPath);

            videoTrimmer = (K4LVideoTrimmer) this.findViewById(R.id.videomerge_timeLine_1);
            videoTrimmer.setOnK4LVideoListener(this);
            loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.cutVideoLoadeAVI);
            loadingIndicator.hide();
            musicItemLayout = (RelativeLayout) findViewById(R.id.music_item);
            musicItemLayout.setOnClickListener(this);
            String filePrefix = "file://";
            String path1 = filePrefix + inputPath;
            // Uses libVlc, which onCreate creates before calling this method.
            Media media = new Media(libVlc, Uri.parse(path1));
            media.parse();
            long duration = media.getDuration();
            videoTrimmer.setVideo(inputPath, duration);
            videoDuration = duration;
            media.release();
            videoTrimmer.setVideoInformationVisibility(false);

            initMusicList();

            // Input /a/clip.mp4 gives outDir/clip_music.mp4. If that exists, clip_music(1).mp4,
            // clip_music(2).mp4 and so on are tried, and the first free name is used.
            String extension = "." + FileUtils.getExtension(inputPath);
            outputPath = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + FileUtils.getBaseName(inputPath) + "_music" + extension;
            String name = FileUtils.getBaseName(outputPath);
            if (FileUtils.exists(outputPath)) {
                int i = 1;
                while (FileUtils.exists(FileUtils.getOutputDir(this).getAbsolutePath() + "/"+name + "(" + i + ")"+extension)) {
                    i++;
                }
                name = name + "(" + i + ")";
                outputPath = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + name + extension;
            }
        }
    }

    /**
     * The order is fixed: 0 library, 1 no music, 2 soundtrack, 3 to 7 ringtones. The click handler
     * and onActivityResult depend on these positions.
     */
    private void initMusicList() {
        musicItems = new ArrayList<>();
        musicItems.add(new MusicItem(getString(R.string.pick_from_local), getResources().getDrawable(R.drawable.peiyin_bendi), true));
        musicItems.add(new MusicItem(getString(R.string.no_music), getResources().getDrawable(R.drawable.peiyin_bendi), false));
        musicItems.add(new MusicItem(getString(R.string.Soundtrack), getResources().getDrawable(R.drawable.peiyin_bendi), false));
        musicItems.add(new MusicItem(getString(R.string.bg_happy_ring) + "1", getResources().getDrawable(R.drawable.peiyin_huanle1), false));
        musicItems.add(new MusicItem(getString(R.string.bg_happy_ring) + "2", getResources().getDrawable(R.drawable.peiyin_huanle2), false));
        musicItems.add(new MusicItem(getString(R.string.bg_happy_ring) + "3", getResources().getDrawable(R.drawable.peiyin_huanle3), false));
        musicItems.add(new MusicItem(getString(R.string.bg_sad_ring) + "1", getResources().getDrawable(R.drawable.peiyin_youshang1), false));
        musicItems.add(new MusicItem(getString(R.string.bg_sad_ring) + "2", getResources().getDrawable(R.drawable.peiyin_youshang2), false));

    }

    /**
     * Loads the ffmpeg binary asynchronously. Success and failure are only logged, and an
     * unsupported device is ignored silently.
     */
    private void initFfmpeg() {
        try {
            if(ffmpeg == null)
            {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(VideoMusicActivity.this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    Log.d(TAG, "ffmpeg: correct fail");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported by device
        } catch(Exception e){
            Log.d(TAG, "EXception no controlada : " + e);
        }

    }

    /**
     * runFfmpeg calls onFinished only after a flag 5 command succeeds while isLocalVideo is true.
     * The callbacks passed with other flags are not called.
     */
    private interface FfmpegCallback{
        void onFinished();
    }
    /**
     * Waiting commands, run first in first out. Each entry calls runFfmpeg again when it is
     * started, and a failure clears the list so later steps of the chain are dropped.
     */
    private ArrayList<Runnable> queuedCommands = new ArrayList<>();
    /**
     * Runs one ffmpeg command and drives the progress dialog from its output. flag names the step:
     * 0 trims the video, 1 joins copies of the music, 2 strips the audio track, 3 muxes the final
     * file, 5 converts the music to mp3, and 10 cuts the music to the clip length. A command given
     * while another runs waits in queuedCommands and starts when the one before it finishes.
     */
    private void runFfmpeg(final String[] command, final int flag, final FfmpegCallback callback) {

        // Commands issued back to back, as processVideo and mergeMusic do, rely on this check to
        // queue behind the running one and keep their call order.
        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning()) {
            queuedCommands.add(new Runnable() { public void run() { runFfmpeg(command, flag, callback); } });
            return;
        }

        try {
            ffmpeg = FFmpeg.getInstance(this);
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    Log.d(TAG, "onSuccess: " + message);

                    // With no music chosen, any successful command opens the save screen. When
                    // music is added, only the final mux (flag 3) does. A flag 5 success runs its
                    // callback before onFinish starts the next queued command.
                    if(!isLocalVideo)
                    {
                        openSaveActions();
                    }
                    else if (flag == 3 || flag == -3) {
                        openSaveActions();
                    }else if(flag == 5){
                        if (callback != null){
                            callback.onFinished();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Counts every finished command for the "(step/totalStep)" label, then starts
                    // the head of the queue if ffmpeg is idle.
                    step++;
                    if (!queuedCommands.isEmpty() && !ffmpeg.isFFmpegCommandRunning()) {
                        queuedCommands.remove(0).run();
                    }
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);

                    Log.d(TAG, "onProgress: " + message);
                    // Only ffmpeg status lines holding both "time=" and " bitrate" are parsed,
                    // which also meets parseProgressTime's length need.
                    if (message.indexOf("time=") != -1 && message.indexOf(" bitrate") != -1) {
                        if (flag == 0) {
                            videoProgressTime = parseProgressTime(message);
                            // The window is divided with long division. For a window from 2000 to
                            // 12000 ms it is 10 s, so time=00:00:05.00 gives 5.0 / 10 * 100 = 50
                            // percent.
                            int percent = (int) (videoProgressTime / ((musicVideoEndMs - musicVideoStartMs) / 1000) * 100);
                            progressDialog.setProgress(percent);
                        } else if (flag == 1) {
                            bgmProgressTime = parseProgressTime(message);
                            // Joining music is measured against the window's end time alone, not
                            // its length.
                            int percent = (int) (bgmProgressTime / (musicVideoEndMs / 1000) * 100);
                            progressDialog.setContent(getString(R.string.music_combination) + "(" + step + "/" + totalStep + ")");
                            progressDialog.setProgress(percent);

                        } else if (flag == 2) {
                            delBgmProgressTime = parseProgressTime(message);
                            int percent = (int)(delBgmProgressTime / ( musicVideoEndMs/1000) * 100);
                            progressDialog.setContent(getString(R.string.delete_original_music) + "(" + step + "/" + totalStep + ")");
                            progressDialog.setProgress(percent);

                        } else if (flag == 3) {
                            musicVideoProgressTime = parseProgressTime(message);
                            int percent = (int) (musicVideoProgressTime / ((musicVideoEndMs - musicVideoStartMs) / 1000) * 100);
                            progressDialog.setContent(getString(R.string.produce_ing) + "(" + step + "/" + totalStep + ")");
                            progressDialog.setProgress(percent);
                        }else if(flag == 5){
                            musicVideoProgressTime = parseProgressTime(message);
                            // Conversion to mp3 is measured against the whole music length in
                            // seconds.
                            int musicVideoStatus = (int) (musicVideoProgressTime / (musicItemDuration / 1000) * 100);
                            progressDialog.setContent(getString(R.string.music_change) + "(" + step + "/" + totalStep + ")");
                            progressDialog.setProgress(musicVideoStatus);
                        }else if(flag == 10){
                            bgmProgressTime = parseProgressTime(message);
                            int percent = (int) (bgmProgressTime / ((musicVideoEndMs - musicVideoStartMs) / 1000) * 100);
                            progressDialog.setContent(getString(R.string.crop_music) + "(" + step + "/" + totalStep + ")");
                            progressDialog.setProgress(percent);

                        }


                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.d(TAG, "onFailure: " + message);
                    // Dropping the queue stops the rest of the chain, because each later command
                    // needs this one's output.
                    queuedCommands.clear();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A failed mux records an analytics event holding both extensions, such as
                    // "{mp4 : mp3}" for an mp4 video with an mp3 library track.
                    if ((flag == 3 || flag == -3)&& inputPath != null && musicName != null) {



                        StringBuilder sb=new StringBuilder();
                        String video=FileUtils.getExtension(inputPath);
                        String audio=FileUtils.getExtension(musicName);
                        if(video==null) video="";
                        if(audio==null) audio="";
                        sb.append("{").append( video).append(" : ").append(audio).append("}");

                        TCAgent.onEvent(VideoMusicActivity.this,
                                "merge_failure_video_audio", sb.toString() );
                    }

                    Toast toast = Toast.makeText(VideoMusicActivity.this, getString(R.string.add_failed), Toast.LENGTH_SHORT);
                    toast.show();
                    if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
                    }
                    // Removes the external cache dir, where the intermediate files of the chain
                    // live.
                    FileUtils.deleteFile(getExternalCacheDir());
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast toast = Toast.makeText(VideoMusicActivity.this, getString(R.string.add_failed), Toast.LENGTH_SHORT);
            toast.show();
            if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
            }
        }

    }

    /**
     * Chooses the work by musicStatus. Status 1 strips the audio from the whole input into
     * outputPath. Status 2 just closes the screen. Any other value goes to processVideo, which
     * adds music only when isLocalVideo is set and otherwise trims or copies the video.
     */
    void startProcess() {
        Log.e(TAG, "startProcess - " + inputPath);
        if (musicStatus == 1) {//no music
            progressDialog = new MaterialDialog.Builder(this)
                    .title(getString(R.string.add_music))
                    .content(getString(R.string.delete_original_music))
                    .progress(false, 0, true)
                    .progressNumberFormat("%1d/%2d")
                    .progressPercentFormat(NumberFormat.getPercentInstance())
                    .backgroundColor(Color.WHITE)
                    .titleColor(Color.BLACK)
                    .contentColor(Color.GRAY)
                    .positiveColor(Color.BLACK)
                    .negativeColor(Color.BLACK)
                    .show();
            progressDialog.setMaxProgress(100);
            progressDialog.setCancelable(false);
            // With isLocalVideo false in this mode, the success of this single flag 2 command
            // opens the save screen.
            String[] command = new String[]{"-i", inputPath, "-vcodec", "copy", "-an", "-y", outputPath};
            runFfmpeg(command, 2, new FfmpegCallback() {
                @Override
                public void onFinished() {

                }
            });
        } else if (musicStatus == 2) {
            finish();
        } else {

            if (videoTrimmer == null) {
                Toast toast = Toast.makeText(VideoMusicActivity.this, getString(R.string.no_video_and_failed), Toast.LENGTH_LONG);
                toast.show();
                if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
                }
            } else {
                // -1 means the trim range was never edited, so the window becomes 0 to the full
                // duration.
                if (musicVideoEndMs < 0) {
                    musicVideoEndMs = videoTrimmer.getVideoDuration();
                }
                // Clears the last run's conversion target and intermediate files before a new
                // chain starts.
                dicMusicPath = "";
                FileUtils.deleteFile(getExternalCacheDir());
                processVideo();
            }

        }

    }

    /**
     * Stops both previews, sets the step labels and opens the dialog. It then queues a trim of the
     * video, an optional conversion of the music to mp3, and either a loop-and-cut or a plain cut
     * of the music, ending with a mux into outputPath.
     */
    public void processVideo() {
        videoTrimmer.pause();
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.release();
            musicPlayer = null;
        }

        trimmerDurationMs = videoTrimmer.getVideoDuration();
        String steptitle = "";
        // A ringtone whose mp3 already sits in musicDir, or a library mp3, plans 5 steps. Anything
        // else adds a conversion step, for 6.
        if(isLocalVideo){
            LogUtils.log("pell","2");
            step = 1;
            if(isDicMusic)
            {
                if(FileUtils.exists(musicDir.getAbsolutePath()+"/"+FileUtils.getBaseName(musicPath)+".mp3")){
                    totalStep = 5;
                    steptitle = getString(R.string.preparing)+"(" + step + "/" + totalStep + ")";
                }else{
                    totalStep = 6;
                    steptitle = getString(R.string.preparing)+"(" + step + "/" + totalStep + ")";
                }
            }else if(FileUtils.getExtension(musicPath).equals("mp3")){
                totalStep = 5;
                steptitle = getString(R.string.preparing)+"(" + step + "/" + totalStep + ")";
            }else{
                totalStep = 6;
                steptitle = getString(R.string.preparing)+"(" + step + "/" + totalStep + ")";
            }

        }

        LogUtils.log("pell","3");
        progressDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.add_music))
                .content(steptitle)
                .progress(false, 0, true)
                .progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .contentColor(Color.GRAY)
                .positiveColor(Color.BLACK)
                .negativeColor(Color.BLACK)
                .show();
        progressDialog.setMaxProgress(100);
        progressDialog.setCancelable(false);

        // Read before the chain starts, so the trim command can choose between copying and
        // re-encoding the audio.
        boolean canCopy = canCopyAudio(inputPath);

        //裁剪和拼接
        if(isLocalVideo)
        {
            File f = getExternalCacheDir();

            String fileExtn = "."+FileUtils.getExtension(inputPath);
            Log.v("fileExtn",fileExtn);

            // Intermediate videos in the cache keep the input's extension so the copied streams
            // fit their container.
            clippedVideoPath = f.getPath() + "/jianjiVideo_Cut" + fileExtn;
            noMusicVideoPath = f.getPath() + "/noMusic_Cut" + fileExtn;

            if(isDicMusic)
            {
                LogUtils.log("pell","musicUrl"+musicPath);
                String mp3PathFromMusicUrl = musicDir.getAbsolutePath()+"/"+FileUtils.getBaseName(musicPath)+".mp3";

                if(FileUtils.exists(mp3PathFromMusicUrl)){
                    LogUtils.log("pell", mp3PathFromMusicUrl);
                }else{
                    dicMusicPath = f.getPath() + "/dicMusicUrt.mp3";
                    LogUtils.log("pell","dicMusicUrl:"+dicMusicPath);
                }
            }else{
                if(!FileUtils.getExtension(musicPath).equals("mp3")){

                    dicMusicPath = f.getPath() + "/dicMusicUrt.mp3";
                }
            }


            totalMusicPath = f.getPath() + "/totalMusic_Cut.mp3";
            clipMusicPath = f.getPath() + "/clipMusic_Cut.mp3";

            // -ss before -i seeks the input. Start 2900 ms and end 13400 ms give "-ss 2" and "-t
            // 10", because both values are cut to whole seconds.
            String[] series = new String[]{"-ss", (musicVideoStartMs/1000) + "", "-i", inputPath, "-t", (musicVideoEndMs - musicVideoStartMs) / 1000+"", "-vcodec",
                    "copy", "-acodec", canCopy ? "copy" : "aac", clippedVideoPath};
            runFfmpeg(series, 0, new FfmpegCallback() {
                @Override
                public void onFinished() {

                }
            });

            // Music shorter than the window is looped by mergeMusic. Otherwise it is cut by
            // cutAndMerge, after the optional mp3 conversion in either case.
            if (musicItemDuration < (musicVideoEndMs - musicVideoStartMs)){
                // When the ringtone path does not exist, its .m4a copy is converted into the cache
                // mp3. That mp3 is copied to musicPath and the .m4a is deleted before merging, so
                // musicPath exists on the next run.
                if(!FileUtils.exists(musicPath)){
                    if(dicMusicPath.equals("")){
                        mergeMusic(musicPath);
                    }else {
                        Log.d(TAG, "getClip: MUSIC_CODING_MP3");
                        runFfmpeg(new String[]{"-i", musicDir.getAbsolutePath()+"/"+FileUtils.getBaseName(musicPath)+".m4a", dicMusicPath}, 5,
                                    new FfmpegCallback() {
                                        @Override
                                        public void onFinished() {
                                            copyFile(dicMusicPath, musicPath, new OnCopyListener() {
                                                @Override
                                                public void onCopied() {
                                                    FileUtils.deleteFile(new File(musicDir.getAbsolutePath()+"/"+FileUtils.getBaseName(musicPath)+".m4a"));
                                                    mergeMusic(dicMusicPath);
                                                }
                                            });
                                        }
                                    });

                    }
                }else {
                    if(dicMusicPath.equals("")){
                        Log.v("================",musicPath);
                        mergeMusic(musicPath);
                    }else {
                        Log.d(TAG, "getClip: MUSIC_CODING_MP3");
                        runFfmpeg(new String[]{"-i", musicPath, dicMusicPath}, 5, new FfmpegCallback() {
                            @Override
                            public void onFinished() {
                                mergeMusic(dicMusicPath);
                            }
                        });
                    }
                }

            }else {
                // On this branch the audio-free video is queued here; mergeMusic queues its own
                // copy of this step on the other branch.
                String[] cmd = new String[]{"-i", clippedVideoPath, "-vcodec", "copy", "-an", "-y", noMusicVideoPath};
                runFfmpeg(cmd, 2, new FfmpegCallback() {
                    @Override
                    public void onFinished() {
                    }
                });
                if(!FileUtils.exists(musicPath)){
                    if(dicMusicPath.equals("")){
                        cutAndMerge(musicPath);
                    }else {
                        Log.d(TAG, "getClip: MUSIC_CODING_MP3____3");
                        runFfmpeg(new String[]{"-i", musicDir.getAbsolutePath()+"/"+FileUtils.getBaseName(musicPath)+".m4a", dicMusicPath}, 5,
                                    new FfmpegCallback() {
                                        @Override
                                        public void onFinished() {
                                            copyFile(dicMusicPath, musicPath, new OnCopyListener() {
                                                @Override
                                                public void onCopied() {
                                                    FileUtils.deleteFile(new File(musicDir.getAbsolutePath()+"/"+FileUtils.getBaseName(musicPath)+".m4a"));
                                                    cutAndMerge(dicMusicPath);
                                                }
                                            });
                                        }
                                    });

                    }
                }else {
                    if(dicMusicPath.equals("")){
                        Log.v("================",musicPath);
                        cutAndMerge(musicPath);
                    }else {
                        String[] cmd2 = new String[]{"-i", musicPath, dicMusicPath};
                        Log.d(TAG, "getClip: MUSIC_CODING_MP3____4");
                        runFfmpeg(cmd2, 5, new FfmpegCallback() {
                            @Override
                            public void onFinished() {
                                cutAndMerge(dicMusicPath);
                            }
                        });

                    }
                }
            }

        }
        else
        {
            // Without added music the input is copied as a whole or trimmed with stream copy
            // straight into outputPath. With isLocalVideo false, the first success opens the save
            // screen.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            String fileExtn = "."+FileUtils.getExtension(inputPath);
            clippedVideoPath = f.getPath() + "/outVideo"+fileExtn;
            if(musicVideoEndMs <= 0){//没剪切直接导出
                // copyFile runs on the calling thread and calls openSaveActions once the copy
                // completes.
                copyFile(inputPath, outputPath, new OnCopyListener() {
                    @Override
                    public void onCopied() {
                        openSaveActions();
                    }
                });


            }else {//剪切后复制到指定目录
                String[] command = new String[]{"-ss", (musicVideoStartMs/1000)+"", "-i", inputPath, "-t", (musicVideoEndMs-musicVideoStartMs)/1000+"", "-c", "copy", outputPath};
                runFfmpeg(command,0, new FfmpegCallback() {
                    @Override
                    public void onFinished() {

                    }
                });
            }
        }

    }

    /**
     * Clicks on the music item row are only passed to the tracking hook.
     */
    @Override
    public void onClick(View view) {
        com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
    }

    public void cutVideoBack(View view) {
        finish();
    }

    /**
     * Trimmer callbacks with no work here.
     */
    @Override
    public void onTrimStarted() {

    }

    @Override
    public void getResult(final Uri url) {


    }

    /**
     * Reads the "time=HH:MM:SS.cc" field of an ffmpeg progress line and returns seconds. For
     * "time=00:01:23.45 bitrate" it takes "00", "01", "23" and "45" and returns 0 + 60 + 23 +
     * 45/100 = 83.45. The line must hold "time=" followed by at least 11 characters, or
     * substring throws; the onProgress caller checks for "time=" and " bitrate" before calling.
     */
    private float parseProgressTime(String time) {
        String timeStr = time.trim();
        int hourIndex = timeStr.indexOf("time=") + 5;
        String hrs = timeStr.substring(hourIndex, hourIndex + 2);
        String mins = timeStr.substring(hourIndex + 3, hourIndex + 5);
        String secs = timeStr.substring(hourIndex + 6, hourIndex + 8);
        String miliSecs = timeStr.substring(hourIndex + 9, hourIndex + 11);

        Log.i("here", "hrs: " + hrs + "mins: " + mins + "sec: " + secs + " milisec: " + miliSecs);
        // The fixed offsets assume two-digit fields; any colon caught in a slice is stripped
        // before parsing.
        if (hrs.contains(":"))
            hrs = hrs.replace(":", "");
        if (mins.contains(":"))
            mins = mins.replace(":", "");
        if (secs.contains(":"))
            secs = secs.replace(":", "");
        if (miliSecs.contains(":"))
            miliSecs = miliSecs.replace(":", "");
        return Float.parseFloat(hrs) * 60 * 60 + Float.parseFloat(mins) * 60 + Float.parseFloat(secs) + Float.parseFloat(miliSecs) / 100;

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onVideoPrepared() {

    }

    /**
     * Called on the copying thread once the whole file is written; it is not called when the
     * source is missing or the copy fails.
     */
    public interface OnCopyListener{
        void onCopied();
    }

    /**
     * Copies oldPath to newPath in 1444-byte reads, overwriting newPath. A missing source does
     * nothing. Any exception shows a toast and closes the progress dialog.
     */
    public void copyFile(String oldPath, String newPath, OnCopyListener onCopyListener) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    // The running byte total is only printed.
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                if(onCopyListener != null){
                    onCopyListener.onCopied();
                }
            }
        }
        catch (Exception e) {
            Toast toast = Toast.makeText(VideoMusicActivity.this, getString(R.string.copy_file_failed), Toast.LENGTH_SHORT);
            toast.show();
            if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                com.tracking.sdk.aop.hook.TrackHook.trackToastShow(toast);
            }
            progressDialog.dismiss();
            e.printStackTrace();

        }
    }

    /**
     * Stores the window with fixed offsets: a range of 0 to 10000 ms becomes start 900 and end
     * 11000, a 10100 ms window that the commands round down to 10 s.
     */
    @Override
    public void onVideoEditFinished(long startPosition, long endPosition) {
        LogUtils.log("caonima","startPosition : "+startPosition);
        LogUtils.log("caonima","endPosition : "+endPosition);
        musicVideoStartMs = 900 + startPosition;
        musicVideoEndMs = 1000 + endPosition;

    }

    @Override
    public void onVideoEditAction(boolean isPlayClicked) {

    }

    /**
     * libVlc is created before loadSelectedVideo because parsing the input needs it. The ffmpeg
     * binary load and the ringtone copy start afterwards and finish asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_music);
        UiUtils.setTransparentStatusBar(this);



        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        this.libVlc = new LibVLC(this, options);
        musicRecycler = (RecyclerView) findViewById(R.id.musicRecycler);
        decodingMessage = getString(R.string.msg_video_decoding);

        loadSelectedVideo();
        initFfmpeg();
        loadRingtones();

    }

    /**
     * Loops the music by joining copies with ffmpeg's concat: protocol, then strips the video's
     * audio, cuts the music to the window and muxes both, queued in that order.
     */
    private void mergeMusic(String path) {
        // Both operands are long, so the division truncates before Math.ceil. A 25000 ms window
        // with 10000 ms music gives 2, and the loop then joins 3 copies, 30 s, which covers the 25
        // s window.
        int number = (int) Math.ceil((musicVideoEndMs - musicVideoStartMs) / musicItemDuration);//循环次数
        String after = "concat:";
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < number + 1; i++) {
            if (i == number) {
                after += path;
            } else {
                after += path + "|";
            }
            list.add(path);
        }
        runFfmpeg(new String[]{"-y", "-vn", "-i", after, "-acodec", "copy", totalMusicPath}, 1, new FfmpegCallback(){

            @Override
            public void onFinished() {

            }
        });
        String[] cmd = new String[]{"-i", clippedVideoPath, "-vcodec", "copy", "-an", "-y", noMusicVideoPath};
        Log.d(TAG, "musicLong: " + clippedVideoPath + "====:" + noMusicVideoPath);
        runFfmpeg(cmd, 2, new FfmpegCallback(){
            @Override
            public void onFinished() {

            }
        });
        // The joined music is cut from 0 to the window length in whole seconds, matching the
        // trimmed video.
        runFfmpeg(new String[]{"-ss", "0", "-i", totalMusicPath, "-t", (musicVideoEndMs - musicVideoStartMs) / 1000 + "", "-c", "copy", clipMusicPath}, 10, new FfmpegCallback(){
            @Override
            public void onFinished() {

            }
        });
        // The audio-free video and the cut music are muxed by stream copy; the success of this
        // flag 3 command opens the save screen.
        runFfmpeg(new String[]{"-i", noMusicVideoPath, "-i", clipMusicPath, "-vcodec", "copy", "-acodec", "copy", outputPath}, 3, new FfmpegCallback() {
            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Used when the music is at least as long as the window. It cuts the first window seconds of
     * path, then muxes them with noMusicVideoPath, which processVideo has already queued.
     */
    private void cutAndMerge(String path) {
        runFfmpeg(new String[]{"-ss", "0", "-i", path, "-t", (musicVideoEndMs - musicVideoStartMs) / 1000 + "", "-c", "copy", clipMusicPath}, 10, new FfmpegCallback() {
            @Override
            public void onFinished() {

            }
        });
        runFfmpeg(new String[]{"-i", noMusicVideoPath, "-i", clipMusicPath, "-vcodec", "copy", "-acodec", "copy", outputPath}, 3, new FfmpegCallback() {
            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Releases the preview player on every finish, including the one after the save screen opens.
     */
    @Override
    public void finish() {
        super.finish();
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Deletes the cache dir with its intermediate files, exports outputPath, and once that is done
     * opens SaveActionsActivity with type 3 under request 1004 and closes this screen.
     */
    private void openSaveActions()
    {
        if (progressDialog != null) {
            progressDialog.setContent(getString(R.string.msg_save_wait));
        }

        File f = getExternalCacheDir();
        FileUtils.deleteFile(f);
        new ExportTask(this, outputPath, new ExportTask.ExportCallback() {
            @Override
            public void onExportFinished() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent(VideoMusicActivity.this, SaveActionsActivity.class);
                intent.putExtra("selectedVideo", outputPath);
                intent.putExtra("type", 3);
                UiUtils.startActivityWithRequest(VideoMusicActivity.this, intent, 1004);
                finish();
            }
        });
    }


    /**
     * Library track name, used for the first list label and for the failure analytics event.
     */
    private String musicName = "";

    /**
     * Request 1005 switches to library music: the mode fields are set and the missing duration
     * defaults to 0. The last tapped ringtone entry is unselected and row 0 is relabelled with the
     * track name. Errors while relabelling are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            musicPath = data.getStringExtra("musicPath");
            isLocalVideo =true;
            isDicMusic = false;
            musicStatus = 0;
            musicName = data.getStringExtra("musicName");
            musicItemDuration = data.getLongExtra("musicDuration", 0);
            // list positions 3.. map to ringtone items 0..
            if (selectedMusicDicPosition >= 3) {
                // Positions 3 and above map to videoItems index position - 3.
                videoItems.get(selectedMusicDicPosition - 3).setSelected(false);
            }
            Log.e(TAG, "onActivityResult - localMusic " + musicName);
            Log.e(TAG, "onActivityResult - musicUrl" + musicPath);
            try {
                musicItems.remove(0);
                musicItems.add(0, new MusicItem(musicName, getResources().getDrawable(R.drawable.peiyin_bendi), true));
                musicAdapter.notifyItemChanged(0);

            } catch (Exception e) {

            }


        }
        // Request 520 hides hintLayout when it is set.
        if (requestCode == 520 && resultCode == RESULT_OK) {
            if (hintLayout != null){
                hintLayout.setVisibility(View.GONE);
            }
        }


    }

    private LinearLayout hintLayout;


    /**
     * resetTrimmerTask is posted 1200 ms after each start. onStop removes it, so it never runs
     * after the activity stops.
     */
    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(resetTrimmerTask,1200);
    }

    /**
     * Releases the preview, stops the trimmer and cancels a pending resetTrimmerTask.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (musicPlayer != null) {
            musicPlayer.pause();
            musicPlayer.release();
            musicPlayer = null;
        }
        videoTrimmer.stop();
        handler.removeCallbacks(resetTrimmerTask);
    }


    /**
     * Frees the trimmer and the LibVLC instance created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.videoTrimmer != null) {
            videoTrimmer.destroy();
        }


        if (this.libVlc != null) {
            libVlc.release();
        }

    }


    //Empty  FFmpeg Handler Class
    public static class EmptyFfmpegListener implements FFmpegExecuteResponseHandler {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String message) {
        }

        @Override
        public void onProgress(String message) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFailure(String message) {
        }
    }

}
