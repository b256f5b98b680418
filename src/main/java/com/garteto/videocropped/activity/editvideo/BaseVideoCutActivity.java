/*
 * Base screen for cutting one video. onCreate reads the video path and cut type from the intent. A
 * subclass then calls setupPlayer, which builds the LibVLC player, measures the video's length on
 * a worker thread and hands the video to the trimmer view, then loads ffmpeg and calls initViews
 * and initData in that order. To cut, a subclass builds an ffmpeg command, calls
 * showProgressDialog and then runAndSave, which runs the command, drives the dialog through
 * parseTime and duration, exports the file and opens the result screen. The trimmer is reset one
 * second after each start, and it is stopped together with the player on stop.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.cysano.common.BaseActivity;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.utils.ExportTask;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.tracking.sdk.aop.hook.TrackHook;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public abstract class BaseVideoCutActivity extends BaseActivity implements
        OnK4LVideoListener {
    public MediaPlayer mediaPlayer;
    public LibVLC libVLC = null;
    public K4LVideoTrimmer videoTrimmer;
    /**
     * Length of the video in milliseconds, set on the worker thread in setupPlayer; runAndSave
     * divides it by 1000 to compare it with the seconds that ffmpeg reports.
     */
    public long duration;
    public String videoPath = "";
    /**
     * Read from the intent extra "type" with 1 as the default, and passed on unchanged to the
     * result screen.
     */
    public int cutType = 1;// 选择的剪切功能

    public FFmpeg ffmpeg;
    public MaterialDialog progressDialog = null;
    public MaterialDialog hintDialog = null;

    public Handler handler = new Handler();
    /**
     * Posted by onStart one second after start and removed in onStop, so a stop within that second
     * cancels it; it resumes the trimmer and sets its video size to 0.
     */
    Runnable resetTrimmerTask = new Runnable() {
        @Override
        public void run() {
            videoTrimmer.resume();
            videoTrimmer.setVideoSize(0);
        }
    };



    /**
     * Returns the seconds in an ffmpeg progress line, or 0 when it has no "time=". Fields are read
     * at fixed offsets after "time=", so "time=00:01:23.45" gives 0*3600 + 1*60 + 23 + 45/100 =
     * 83.45. Fewer than 11 characters after "time=" throw StringIndexOutOfBoundsException, and
     * non-numeric fields throw NumberFormatException.
     */
    public float parseTime(final String information) {
        float time;
        if (!information.contains("time=")) {
            time = 0f;
        } else {
            String readyInfo = information.trim();
            int index = readyInfo.indexOf("time=") + 5;
            String hrs = readyInfo.substring(index, index + 2);
            String mins = readyInfo.substring(index + 3, index + 5);
            String sec = readyInfo.substring(index + 6, index + 8);
            String millisec = readyInfo.substring(index + 9, index + 11);
            Log.i("here", "hrs: " + hrs + "mins: " + mins + "sec: " + sec + " milisec: " + millisec);
            // A field cut at a fixed offset can pick up a colon, so any colon is stripped before
            // Float.parseFloat reads the digits.
            if (hrs.contains(":")) hrs = hrs.replace(":", "");
            if (mins.contains(":")) mins = mins.replace(":", "");
            if (sec.contains(":")) sec = sec.replace(":", "");
            if (millisec.contains(":")) millisec = millisec.replace(":", "");
            time = Float.parseFloat(hrs) * 3600f + Float.parseFloat(mins) * 60f + Float.parseFloat(sec) + Float.parseFloat(millisec) / 100f;
        }

        return time;
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(Context mContext, String message) {
        progressDialog = new MaterialDialog.Builder(mContext)
                .title(message)
                .progress(false, 0, true).progressNumberFormat("%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .backgroundColor(Color.WHITE).titleColor(Color.BLACK).contentColor(Color.GRAY)
                .positiveColor(Color.BLACK).negativeColor(Color.BLACK)
                .show();
        // The maximum is 100 because runAndSave passes a percentage. The dialog can't be
        // cancelled, so it stays up until runAndSave's callbacks dismiss it; it must therefore be
        // shown before runAndSave runs.
        progressDialog.setMaxProgress(100);
        progressDialog.setCancelable(false);
    }

    public void setVideoInfoVisible(boolean visible) {
        videoTrimmer.setVideoInformationVisibility(visible);
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public ViewGroup getAdContainer() {
        return null;
    }

    public abstract void initViews();

    /**
     * Must run after onCreate has set videoPath and the layout holding the trimmer, since the
     * worker reads videoPath and the trimmer is looked up in the activity; "-vvv" asks LibVLC for
     * verbose logging.
     */
    public void setupPlayer(final BaseActivity activity) {

        ArrayList<String> args = new ArrayList<>();
        args.add("-vvv");
        libVLC = new LibVLC(activity, args);
        mediaPlayer = new MediaPlayer(libVLC);

        videoTrimmer = (K4LVideoTrimmer) activity
                .findViewById(R.id.videomerge_timeLine);
        videoTrimmer.setOnK4LVideoListener(BaseVideoCutActivity.this);

        // A single-thread executor runs the blocking Media.parse off the UI thread; calling
        // shutdown right after submit lets that one task finish and then frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Reads the duration off the UI thread, then hands the video to the trimmer
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String location = "file://" + videoPath;
                Media media = new Media(libVLC, Uri.parse(location));
                media.parse();
                duration = media.getDuration();
                media.release();

                // The result is posted through handler, which was created on the UI thread with
                // the activity, because the trimmer view must be touched there; an empty path
                // skips setVideo.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(videoPath)) {
                            videoTrimmer.setVideo(videoPath,
                                    duration);
                        }

                    }
                });

            }
        });
        executor.shutdown();

        // ffmpeg is requested before the subclass's initViews and initData run, so code started
        // from them finds the ffmpeg field set.
        loadFfmpeg();
        initViews();
        initData();
    }

    /**
     * The instance is fetched once and kept in ffmpeg. Load success, load failure and an
     * unsupported device are only logged, and nothing else is done about them.
     */
    public void loadFfmpeg() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }

            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onSuccess() {
                    Log.d("", "ffmpeg : correct Loaded");
                }

                @Override
                public void onFailure() {
                    Log.d("", "ffmpeg: correct fail");

                }
            });
        } catch (FFmpegNotSupportedException e) {
            Log.d("", "ffmpeg not supported : " + e);
        } catch (Exception e) {
            Log.d("", "EXception no controlada : " + e);

        }
    }

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        UiUtils.setup(this);
        // A missing "type" falls back to 1. An empty or absent "selectedVideo" shows a toast and
        // finishes the screen.
        cutType = getIntent().getIntExtra("type", 1);
        videoPath = getIntent().getStringExtra("selectedVideo");
        if (TextUtils.isEmpty(videoPath)) {
            Toast toast = Toast.makeText(this, getString(R.string.no_video_and_failed),
                    Toast.LENGTH_LONG);
            toast.show();
            // The toast is also handed to TrackHook when it reports this call as a target.
            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow(toast);
            }
            finish();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The trimmer is null until setupPlayer has set it, so the reset is only posted once setup
        // has run, for example on returning to the screen.
        if (videoTrimmer != null) {
            handler.postDelayed(resetTrimmerTask, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released and nulled, not just paused, and nothing in this class builds it
        // again afterward.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoTrimmer.stop();
        // Removing the pending reset keeps it from resuming a trimmer that has just been stopped.
        handler.removeCallbacks(resetTrimmerTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled so a subclass's own release at destroy does not release it a second time.
        if (libVLC != null) {
            libVLC.release();
            libVLC = null;
        }
    }

    public void replayVideoBack(View v) {
        finish();
    }

    /**
     * The output path for this video with the given suffix, with "(n)" appended until free:
     * clip_size.mp4, then clip_size(1).mp4.
     */
    protected String freeOutputPath(String suffix) {
        // The output directory, the base name and the suffix form the stem, and "(n)" is placed
        // between the stem and the extension.
        String ext = "." + FileUtils.getExtension(videoPath);
        String name = FileUtils.getOutputDir(this).getAbsolutePath() + "/" + FileUtils.getBaseName(videoPath) + suffix;
        String path = name + ext;
        // The index starts at 1 and each taken path tries the next number, so with clip_size.mp4
        // and clip_size(1).mp4 both present the result is clip_size(2).mp4.
        for (int index = 1; FileUtils.exists(path); index++) {
            path = name + "(" + index + ")" + ext;
        }
        return path;
    }

    /**
     * Runs one ffmpeg command that writes outputPath, with the progress dialog, then exports the
     * result and opens the result screen with the same type.
     */
    protected void runAndSave(String[] command, final String outputPath) {
        // Expects loadFfmpeg and showProgressDialog to have run, since the callbacks use both
        // ffmpeg and progressDialog.
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    // On success the dialog stays up with a saving message while ExportTask runs.
                    // Only the export callback dismisses it, starts SaveActionsActivity with the
                    // output path and cut type under request code 1004, and finishes this screen.
                    progressDialog.setContent(getString(R.string.msg_save_wait));
                    new ExportTask(BaseVideoCutActivity.this, outputPath, new ExportTask.ExportCallback() {
                        @Override
                        public void onExportFinished() {
                            progressDialog.dismiss();
                            Intent intent = new Intent(BaseVideoCutActivity.this, SaveActionsActivity.class);
                            intent.putExtra("selectedVideo", outputPath);
                            intent.putExtra("type", cutType);
                            UiUtils.startActivityWithRequest(BaseVideoCutActivity.this, intent, 1004);
                            finish();
                        }
                    });
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    float x = parseTime(s);
                    // Percent is seconds done over total seconds. For a duration of 120000 ms and
                    // a line with time=00:00:30.00, the result is 30 / 120 * 100 = 25. duration /
                    // 1000 is integer division, so 1500 ms counts as 1 s.
                    progressDialog.setProgress((int) (x / (duration / 1000) * 100));
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(BaseVideoCutActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT);
                    toast.show();
                    // let the tracking agent record the shown toast
                    if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        TrackHook.trackToastShow(toast);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoEditFinished(long startTime, long endTime) {

    }

    @Override
    public void onVideoEditAction(boolean isEditing) {

    }
}
