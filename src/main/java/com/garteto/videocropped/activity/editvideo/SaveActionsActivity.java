/*
 * Shows the screen reached after a video is saved. It offers a grid of eight follow-on editing
 * tools, plus buttons that open the saved-videos list or share the file. Each tool click hands
 * videoPath (held by the base class) to the chosen editor activity with a type code and request
 * code 1004, then finishes this screen. For logged-out users, crop and merge are gated by a stored
 * "video_count": a reward ad is preloaded on create, each completed ad view adds one to the count,
 * and checkUsageAndProceed reads it to choose between a watch-ad dialog and the editor. cutType,
 * also from the base class, selects crop-side (1) or merge-side (2) analytics events and is passed
 * on to the saved-videos screen.
 */
package com.garteto.videocropped.activity.editvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.blankj.utilcode.util.ToastUtils;
import com.cysano.ad.AdCallback;
import com.cysano.ad.RewardAdManager;
import com.cysano.login.utils.LoginUtils;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.dialog.CountHintDialog;
import com.garteto.videocropped.dialog.HintDialog;
import com.garteto.videocropped.utils.FileUtils;
import com.cysano.adadapter.util.PrefsUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorConfig;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveActionsActivity extends BaseVideoCutActivity implements AdapterView.OnItemClickListener {

    //功能项标题
    private String[] itemTitles;
    //展示宫格的载体
    private GridView gridView;
    //适配器
    private SimpleAdapter gridAdapter;

    //奖励视频处理
    private void showRewardAd() {
        // Loads a reward video into RewardAdManager; the watch-ad dialog in checkUsageAndProceed
        // later shows it through showRewardVideo. The callbacks report to TCAgent, and the two
        // video callbacks also start a new load so another ad is queued.
        RewardAdManager.INSTANCE.loadRewardVideo(this, "YOUR_REWARD_VIDEO_ID", 1, new AdCallback() {

            @Override
            public void onAdLoaded() {
                Log.d("caonima", "视频加载成功");
                TCAgent.onEvent(SaveActionsActivity.this, "视频加载成功");
            }

            @Override
            public void onAdError(String s) {
                TCAgent.onEvent(SaveActionsActivity.this, "视频错误");
            }

            @Override
            public void onVideoComplete() {
                Log.d("caonima", "视频播放完成");
                TCAgent.onEvent(SaveActionsActivity.this, "视频播放完成");
                // Reloads before crediting the reward, so a fresh ad is waiting for the next time
                // the count reaches zero.
                showRewardAd();
                // PrefsUtils.getValue returns Object; the cast needs "video_count" to be stored as an
                // integer.
                int video_count = (int) PrefsUtils.getValue(SaveActionsActivity.this, "video_count", 0);
                // Each completed view adds one use. For example, a stored 0 becomes 1, which lets
                // checkUsageAndProceed skip the watch-ad dialog on the next tap.
                video_count++;
                PrefsUtils.putValue(SaveActionsActivity.this, "video_count", video_count);
            }

            @Override
            public void onVideoError() {
                ToastUtils.showShort("视频播放错误");
                TCAgent.onEvent(SaveActionsActivity.this, "视频播放错误");
                // Retries the load after 2000 ms; the no-argument Handler posts to the looper of
                // the thread running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRewardAd();
                    }
                }, 2000);
            }

            @Override
            public void onRewardVerified(boolean b, int i, String s) {
            }
        });
    }

    //构建功能数据--宫格
    private List<Map<String, Object>> buildGridItems() {
        // Icons in grid order. Index i here is paired with itemTitles[i] and with the positions
        // switched on in onItemClick. itemTitles must have at least as many entries as this array,
        // or the loop throws ArrayIndexOutOfBoundsException; both hold eight.
        int[] itemImage = {
                R.drawable.ic_caijian,
                R.drawable.ic_pinjie,
                R.drawable.ic_music,
                R.drawable.ic_daohuan,
                R.drawable.ic_jiequ,
                R.drawable.ic_fenge,
                R.drawable.ic_biansu,
                R.drawable.ic_sticker,
        };

        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map;
        for (int i = 0; i < itemImage.length; i++) {
            map = new HashMap<>();
            // The keys "img" and "title" must equal the from-keys given to the SimpleAdapter in
            // initData, which binds them to the icon and text views.
            map.put("img", itemImage[i]);
            map.put("title", itemTitles[i]);
            list.add(map);
        }
        return list;
    }


    /**
     * Decides how a logged-out user reaches the crop (type 1) or merge (type 2) editor. With a
     * stored count of 0, a dialog offers the preloaded reward ad and nothing opens. Any other
     * count opens the editor: after a toast if "isShowHint" is true, otherwise after the user
     * confirms a dialog showing the count. Example: a count of 3 with isShowHint false shows the
     * dialog text with 3, and confirming calls openEditor(type).
     */
    public void checkUsageAndProceed(int type) {
        int videoCount = (int) PrefsUtils.getValue(this, "video_count", 0);
        if (videoCount == 0) {
            HintDialog hintDialog = new HintDialog(this);
            hintDialog.setListener(new HintDialog.WatchVideoListener() {
                @Override
                public void onWatchVideo() {
                    // Shows the ad loaded by showRewardAd. The count rises in onVideoComplete,
                    // which opens no editor, so after watching the user taps the tool again.
                    RewardAdManager.INSTANCE.showRewardVideo(SaveActionsActivity.this);
                    hintDialog.dismiss();
                }
            });

            hintDialog.show();
        } else {
            // The cast needs "isShowHint" to be stored as a boolean.
            boolean isShowHint = (boolean) PrefsUtils.getValue(SaveActionsActivity.this, "isShowHint", false);
            if (isShowHint) {
                ToastUtils.showShort("本月剩余使用次数" + videoCount + "次");
                openEditor(type);
            } else {
                // Kept in the field so that openEditor can dismiss it after starting the next
                // screen.
                countHintDialog = new CountHintDialog(this, "本月剩余使用次数" + videoCount + "次");
                countHintDialog.setListener(new CountHintDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openEditor(type);
                    }
                });
                countHintDialog.show();
            }

        }
    }

    /**
     * Starts the crop (1) or merge (2) flow and finishes this screen. Any other type starts
     * nothing and only dismisses the count dialog.
     */
    public void openEditor(int type) {
        switch (type) {
            case 1:
                AnalyticsEvents.AppsFlyerEvents.logCropStart(this);
                // Logs an extra event when the saved video came from merging (cutType 2) and the
                // user now crops it.
                if (cutType == 2) {
                    com.stats.agent.StatsAgent.onEvent(this, "merge_continue_to_crop");
                    TCAgent.onEvent(this, "merge_continue_to_crop");
                }
                Intent intent = new Intent(this, VideoCutActivity.class);
                intent.putExtra("selectedVideo", videoPath);
                intent.putExtra("type", 1);
                // Request code 1004 is used for every screen started from this activity.
                UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent, 1004);
                finish();
                break;
            case 2:
                AnalyticsEvents.AppsFlyerEvents.logMergeStart(this);
                if (cutType == 1) {
                    AnalyticsEvents.TCEvents.trackCropContinueToMerge(this);
                }
                Intent intent2 = new Intent(this, PhotoSelectorActivity.class);
                intent2.putExtra("selectedVideo", videoPath);
                // The picker starts with the paths in "selectedPaths" checked.
                intent2.putStringArrayListExtra("selectedPaths", new ArrayList<>(Collections.singletonList(videoPath)));
                intent2.putExtra("type", 2);
                intent2.putExtra("loadType", PhotoSelectorConfig.MediaType2.VEDIO.toString());
                intent2.putExtra("sizeLimit", 1048576);
                UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent2, 1004);
                finish();
                break;
        }
        // Runs after finish() so that a dialog opened from checkUsageAndProceed is not left
        // showing over the finishing activity. The field is null when the editor was opened
        // without that dialog.
        if (countHintDialog != null) {
            countHintDialog.dismiss();
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void initData() {
        //数据和视图的绑定
        gridView = findViewById(R.id.home_grid);
        // itemTitles is filled next and must be set first, because buildGridItems reads it while
        // the adapter is built.
        gridView.setOnItemClickListener(this);

        //获取资源
        itemTitles = new String[]{getString(R.string.clip_audio), getString(R.string.pinjie),
                getString(R.string.add_musics), getString(R.string.back_run), getString(R.string.camera_size),
                getString(R.string.dividing), getString(R.string.variable_speed),
                getString(R.string.sticker)};
        //GridView适配器
        gridAdapter = new SimpleAdapter(this, buildGridItems(), R.layout.save_grid_item,
                new String[]{"img", "title"}, new int[]{R.id.home_grid_img, R.id.home_grid_txt});

        gridView.setAdapter(gridAdapter);

        // Hides the trimmer's information and trimming views, leaving its player to preview the
        // saved result.
        videoTrimmer.setVideoInformationVisibility(false);
        videoTrimmer.setVideoTrimerViewVisibility(false);
        videoTrimmer.setVolume(80);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_save);
        setupPlayer(this);
        // 渠道判断：当前渠道为xiaomi，非huawei渠道加载奖励视频
        if (!"xiaomi".equals("huawei")) {
            showRewardAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks skip player objects the base class never set up.
        if (videoTrimmer != null) {
            videoTrimmer.destroy();
        }
        if (libVLC != null) {
            libVLC.release();
        }
    }

    /**
     * Posted in onStart and removed in onStop, so the trimmer's hint is dismissed 1200 ms after
     * the screen becomes visible but never runs while it is stopped.
     */
    Runnable dismissHintTask = new Runnable() {
        @Override
        public void run() {
            videoTrimmer.dismissHint();
        }
    };

    private CountHintDialog countHintDialog;


    /**
     * 处理点击宫格事件，用于跳转到对应的界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions follow the icon order of buildGridItems. Crop (0) and merge (1) go through
        // checkUsageAndProceed for logged-out users and straight to openEditor when logged in.
        // Positions 2 to 7 are not gated; each starts its screen with type position + 1, then
        // finishes.
        switch (position) {
            case 0://剪辑
                if (!LoginUtils.isLoggedIn((Context) this)) {
                    // 渠道判断：huawei渠道跳过次数检查
                    if ("xiaomi".equals("huawei")) {
                        openEditor(1);
                        break;
                    }
                    checkUsageAndProceed(1);
                } else {
                    openEditor(1);
                }
                break;
            case 1://拼接
                if (!LoginUtils.isLoggedIn((Context) this)) {
                    // 渠道判断：huawei渠道跳过次数检查
                    if ("xiaomi".equals("huawei")) {
                        openEditor(2);
                        break;
                    }
                    checkUsageAndProceed(2);
                } else {
                    openEditor(2);
                }

                break;
            case 2://添加音乐

                AnalyticsEvents.AppsFlyerEvents.logMusicStart(this);
                if (cutType == 1) {
                    AnalyticsEvents.TCEvents.trackCropContinueToMusic(this);
                } else if (cutType == 2) {
                    AnalyticsEvents.TCEvents.trackMergeContinueToMusic(this);
                }

                Intent intent2 = new Intent(this, VideoMusicActivity.class);
                intent2.putExtra("selectedVideo", videoPath);
                intent2.putExtra("type", 3);
                UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent2, 1004);
                finish();
                break;
            case 3://倒放
                AnalyticsEvents.AppsFlyerEvents.logRewindStart(this);
                if (cutType == 1) {
                    AnalyticsEvents.TCEvents.trackCropContinueToRewind(this);
                } else if (cutType == 2) {
                    AnalyticsEvents.TCEvents.trackMergeContinueToRewind(this);
                }

                Intent intent4 = new Intent(this, VideoReplayActivity.class);
                intent4.putExtra("selectedVideo", videoPath);
                intent4.putExtra("type", 4);
                UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent4, 1004);
                finish();
                break;
            case 4://尺寸
                AnalyticsEvents.AppsFlyerEvents.logSizeStart(this);
                if (cutType == 1) {
                    AnalyticsEvents.TCEvents.trackCropContinueToSize(this);
                } else if (cutType == 2) {
                    AnalyticsEvents.TCEvents.trackMergeContinueToSize(this);
                }

                Intent intent5 = new Intent(this, VideoCuttingActivity.class);
                intent5.putExtra("selectedVideo", videoPath);
                intent5.putExtra("type", 5);
                UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent5, 1004);
                finish();

                break;
            case 5://分割
                AnalyticsEvents.AppsFlyerEvents.logDivideStart(this);
                if (cutType == 1) {
                    AnalyticsEvents.TCEvents.trackCropContinueToDivide(this);
                } else if (cutType == 2) {
                    AnalyticsEvents.TCEvents.trackMergeContinueToDivide(this);
                }

                Intent intent6 = new Intent(this, VideoDivideActivity.class);
                intent6.putExtra("selectedVideo", videoPath);
                intent6.putExtra("type", 6);
                UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent6, 1004);
                finish();

                break;
            case 6://变速
                AnalyticsEvents.AppsFlyerEvents.logSpeedStart(this);
                if (cutType == 1) {
                    AnalyticsEvents.TCEvents.trackCropContinueToSpeed(this);
                } else if (cutType == 2) {
                    AnalyticsEvents.TCEvents.trackMergeContinueToSpeed(this);
                }

                Intent intent7 = new Intent(this, VideoSpeedActivity.class);
                intent7.putExtra("selectedVideo", videoPath);
                intent7.putExtra("type", 7);
                UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent7, 1004);
                finish();

                break;
            case 7://滤镜
                Log.d("1", "onItemClick: " + position + "===lvjing");
                if (cutType == 1) {
                } else if (cutType == 2) {
                }

                Intent intent8 = new Intent(this, VideoFilterActivity.class);
                intent8.putExtra("selectedVideo", videoPath);
                intent8.putExtra("type", 8);
                UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent8, 1004);
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(dismissHintTask, 1200);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(dismissHintTask);
    }

    @Override
    public void replayVideoBack(View view) {
        super.replayVideoBack(view);
    }

    /**
     * 跳转到本地视频界面
     */
    public void saveVideoAction(View view) {
        // cutType 1 and 2 select the crop-side and merge-side events; other values log nothing.
        if (cutType == 1) {
            AnalyticsEvents.TCEvents.trackCropMyVideoClick(this);
        }
        if (cutType == 2) {
            AnalyticsEvents.TCEvents.trackMergeMyVideoClick(this);
        }

        Intent intent = new Intent();
        intent.setClass(SaveActionsActivity.this, MyVideoActivity.class);
        intent.putExtra("SelectedCount", 1);
        // Forwards cutType as "type", along with a SelectedCount of 1, to the saved-videos screen.
        intent.putExtra("type", cutType);
        UiUtils.startActivityWithRequest(SaveActionsActivity.this, intent, 1004);
        finish();
    }

    /**
     * 视频分享
     */
    public void share(View view) {
        if (cutType == 1) {
            AnalyticsEvents.TCEvents.trackCropShareVideo(this);
        }
        if (cutType == 2) {
            AnalyticsEvents.TCEvents.trackMergeShareVideo(this);
        }

        FileUtils.shareFile(this, "video/*", new File(videoPath));
    }


}
