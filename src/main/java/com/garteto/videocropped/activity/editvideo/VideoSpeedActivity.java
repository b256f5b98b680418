/*
 * Changes the playback speed of the loaded video and saves the result. The seek bar snaps to five
 * steps, sets playbackRate and previews that rate on the trimmer. speedVideoAction then encodes
 * the whole video at playbackRate with FFmpeg, exports the file and opens SaveActionsActivity.
 * playbackRate is the one value shared by the preview, the filter strings and the progress
 * scaling.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.sdk.aop.hook.TrackHook;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.utils.ExportTask;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.UiUtils;

public class VideoSpeedActivity extends BaseVideoCutActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * False until the first progress change, so the setProgress(50) in initData sets the rate
     * without resetting playback; every later change resets it first.
     */
    private boolean seeked;
    private String outputPath;
    private SeekBar speedSeekBar;
    private TextView speedText;
    /**
     * Speed factor, one of 0.25, 0.5, 1, 2 or 4; values above 1 play faster.
     */
    private float playbackRate = 1;

    @Override
    public void initViews() {
        String ext = "."+FileUtils.getExtension(videoPath);
        // For clip.mp4 the first candidate is clip_speed.mp4, then clip_speed(1).mp4 and so on,
        // keeping the _speed suffix.
        outputPath = FileUtils.getOutputDir(this).getAbsolutePath()+"/"+FileUtils.getBaseName(videoPath)+"_speed" + ext;
        String oriName = FileUtils.getBaseName(outputPath);
        String newFileName = oriName;
        // append "(n)" until the name is free
        if (FileUtils.exists(outputPath)) {
            int index = 1;
            while (true) {
                newFileName = oriName+"("+index+")";
                outputPath = FileUtils.getOutputDir(this).getAbsolutePath()+"/"+newFileName+ext;
                if (!FileUtils.exists(outputPath)) {
                    break;
                }
                index ++;
            }
        }
    }

    @Override
    protected void initData() {
        setVideoInfoVisible(false);
        speedSeekBar = (SeekBar)findViewById(R.id.speed_seek_bar);
        speedSeekBar.setOnSeekBarChangeListener(this);
        speedText = (TextView)findViewById(R.id.speed_txt);
        // Triggers onProgressChanged, which sets the starting 1x rate and its label.
        speedSeekBar.setProgress(50);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_speed);
        setupPlayer(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seeked) {
            videoTrimmer.resetPlayback();
        }
        seeked = true;
        // Bands snap to the nearest step: 0 to 12 goes to 0 at 0.25x, 13 to 37 to 25 at 0.5x, 38
        // to 62 to 50 at 1x, 63 to 87 to 75 at 2x, and anything higher to 100 at 4x. For example,
        // 70 snaps to 75 and plays at 2x. Each snapped value lies in its own band, so a repeat
        // call caused by setProgress lands on the same rate.
        if (0 <= progress && progress <= 12) {
            playbackRate = 0.25f;
            videoTrimmer.setRate(playbackRate);
            speedSeekBar.setProgress(0);
            speedText.setText("0.25x");
        } else if ((12 < progress && progress <= 25) || (25 < progress && progress <= 37)) {
            playbackRate = 0.5f;
            videoTrimmer.setRate(playbackRate);
            speedSeekBar.setProgress(25);
            speedText.setText("0.5x");
        } else if ((37 < progress && progress <= 50) || (50 < progress && progress <= 62)) {
            playbackRate = 1;
            videoTrimmer.setRate(playbackRate);
            speedSeekBar.setProgress(50);
            speedText.setText("1x");
        } else if ((62 < progress && progress <= 75) ||(75 < progress && progress <= 87)) {
            playbackRate = 2;
            videoTrimmer.setRate(playbackRate);
            speedSeekBar.setProgress(75);
            speedText.setText("2x");
        } else {
            playbackRate = 4;
            videoTrimmer.setRate(playbackRate);
            speedSeekBar.setProgress(100);
            speedText.setText("4x");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Passes the finished drag to the tracking hook; the rate itself was already set in
        // onProgressChanged.
        TrackHook.onStopTrackingTouch(this, seekBar);
    }

    @Override
    public void replayVideoBack(View v) {
        finish();
    }

    /**
     * Encodes the whole video at playbackRate, then exports it and moves on to the save screen.
     */
    private void applySpeedChange() {
        showProgressDialog(this, getString(R.string.produce_ing));
        try {
            String audioRate = "atempo="+String.valueOf(playbackRate);
            // Rates outside 0.5 to 2 are split into two atempo stages whose product is the wanted
            // rate: 0.25 gives atempo=0.5,atempo=0.5 and 4 gives atempo=2.0,atempo=2.0. The rates
            // 0.5, 1 and 2 use one stage.
            if (playbackRate < 0.5f) {
                audioRate = "atempo=0.5,atempo="+String.valueOf(playbackRate/0.5f);
            } else if (playbackRate > 2) {
                audioRate = "atempo=2.0,atempo="+String.valueOf(playbackRate/2f);
            }
            // setpts scales video timestamps by 1/playbackRate: at 2x it becomes 0.5*PTS, halving
            // the length, and at 0.25x it becomes 4.0*PTS. Only the filtered video and audio
            // streams are mapped into the output.
            String[] command = { "-i", videoPath, "-filter_complex", "[0:v]setpts="+String.valueOf(1/playbackRate)+"*PTS[v];[0:a]"+audioRate+"[a]","-map", "[v]", "-map", "[a]", "-preset", "superfast", outputPath };
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    progressDialog.setContent(getString(R.string.msg_save_wait));
                    new ExportTask(VideoSpeedActivity.this, outputPath, new ExportTask.ExportCallback() {
                        @Override
                        public void onExportFinished() {
                            progressDialog.dismiss();
                            Intent intent = new Intent(VideoSpeedActivity.this, SaveActionsActivity.class);
                            intent.putExtra("selectedVideo", outputPath);
                            intent.putExtra("type", cutType);
                            UiUtils.startActivityWithRequest(VideoSpeedActivity.this, intent, 1004);
                            finish();
                        }
                    });
                }

                @Override
                public void onProgress(String s) {
                    super.onProgress(s);
                    float x = parseTime(s);
                    // The parsed time follows the output, which at rate r ends near duration/r;
                    // multiplying by playbackRate rescales it. For example, a 60000 ms video at 2x
                    // ends at 30, giving 50 and then 100.
                    int progress = (int) (x / (duration / 1000) * 100);
                    progressDialog.setProgress((int) (progress * playbackRate));
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    // A failed encode closes the dialog, and no export or navigation happens.
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(VideoSpeedActivity.this, getString(R.string.can_not_support_video), Toast.LENGTH_SHORT);
                    toast.show();
                    // let the tracking agent record the shown toast
                    if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        TrackHook.trackToastShow(toast);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Another FFmpeg command is still running; the dialog is closed and nothing is
            // encoded.
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    public void speedVideoAction(View v) {
        // The event is logged before encoding starts, whatever its outcome.
        AnalyticsEvents.AppsFlyerEvents.logSpeedDone(this);
        applySpeedChange();
    }
}
