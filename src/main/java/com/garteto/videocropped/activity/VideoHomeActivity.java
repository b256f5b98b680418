/*
 * Runs the home screen of a video editor: a grid of eight editing tools, a side drawer with
 * account, update, feedback and policy entries, and a rewarded-video ad flow that adds to a stored
 * usage count. Every tool tap first checks the two storage permissions through the shared
 * permissionsToRequest list and canRequestPermission flag. Only then does it route to the video
 * picker, either directly or, for the first two tools, through checkCountAndOpen and
 * onFunctionSelected. Reward callbacks and the count dialogs share the "video_count" preference.
 * Login state is redrawn by refreshLoginState on every resume and whenever a String event arrives
 * on the default EventBus, which stays registered from onCreate until onDestroy.
 */
package com.garteto.videocropped.activity;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cysano.ad.AdCallback;
import com.cysano.ad.RewardAdManager;
import com.cysano.common.BaseActivity;
import com.cysano.common.feedback.activity.FeedbackInputActivity;
import com.cysano.common.feedback.activity.WenJuanActivity;
import com.cysano.common.update.UpdateManager;
import com.cysano.common.update.bean.VersionInfo;
import com.cysano.login.utils.LoginUtils;
import com.cysano.paycommon.LoginManager;
import com.lixiangdonewg.viewcutter.R;
import com.garteto.videocropped.constans.AnalyticsEvents;
import com.garteto.videocropped.dialog.CountHintDialog;
import com.garteto.videocropped.dialog.GetCountDialog;
import com.garteto.videocropped.dialog.HintDialog;
import com.cysano.adadapter.util.PrefsUtils;
import com.garteto.videocropped.utils.UiUtils;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.garteto.videocropped.video_selector.PhotoSelectorConfig;
import com.tendcloud.tenddata.TCAgent;
import com.tracking.sdk.aop.hook.TrackHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoHomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = VideoHomeActivity.class.getCanonicalName();
    /**
     * Request code for the subscription screen; onActivityResult leaves results carrying this code
     * out of its RESULT_OK branch.
     */
    private static int payRequestCode = 1000;
    /**
     * Request code sent with every storage permission request; onRequestPermissionsResult matches
     * it through the literal case 1001, so the two must stay equal.
     */
    private static int permissionRequestCode = 1001;

    public static boolean isMarketAvailable(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=android.browser"));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return infos.size() != 0;
    }


    private RelativeLayout getCountLayout;
    private ImageView moreButton;
    private ImageView pinglunButton;
    private RelativeLayout wenjuanLayout;
    private RelativeLayout privateLayout;
    private CountHintDialog countDialog;
    private DrawerLayout drawerLayout;
    private GridView gridView;
    private SimpleAdapter gridAdapter;
    /**
     * Sent as the "selectedPaths" extra each time openPhotoSelector starts the picker.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    public RelativeLayout adContainer;
    private RelativeLayout qqLayout;

    private RelativeLayout dailyLayout;

    private TextView loginText;
    private ImageView userVipImage;
    private RelativeLayout loginLayout;


    private RelativeLayout logoutLayout;

    /**
     * Grows by 2000 for each consecutive load failure, so retries come after 2000, 4000, 6000 ms
     * and so on; a successful load puts it back to 0.
     */
    private int adRetryDelay; // 重试延迟，单位ms
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main looper and the delayed reload runnables run on the UI thread; onDestroy clears them.
     */
    private Handler adRetryHandler = new Handler();


    /**
     * Requests one rewarded video for the ad slot and keeps itself running through its callbacks:
     * a load failure schedules another call with a growing delay, a playback error retries after a
     * fixed 2000 ms, and a completed video loads the next one at once, so an ad is normally ready
     * when a dialog calls showRewardVideo.
     */
    private void loadRewardAd() {
        RewardAdManager.INSTANCE.loadRewardVideo(this, "YOUR_AD_SLOT_ID", 1, new AdCallback() {
            @Override
            public void onRewardVerified(boolean rewardVerify, int rewardAmount, String rewardName) {
                // A verified reward adds exactly one to the stored count, whatever rewardAmount
                // says; e.g. a count of 0 becomes 1, after which checkCountAndOpen lets the user
                // through.
                if (rewardVerify) {
                    int count = (int) PrefsUtils.getValue(VideoHomeActivity.this,"video_count",0);
                    count ++;
                    PrefsUtils.putValue(VideoHomeActivity.this,"video_count",count);
                }
            }

            // Clearing the delay here means the next failure streak starts again at 2000 ms
            // instead of continuing from the last long wait.
            @Override
            public void onAdLoaded() {
                // 视频广告加载成功
                adRetryDelay = 0;
                Log.d("caonima", "视频加载成功");
                TCAgent.onEvent(VideoHomeActivity.this,"视频加载成功");
            }

            // Increases the delay before scheduling, so three failures in a row wait 2000, then
            // 4000, then 6000 ms before reloading.
            @Override
            public void onAdError(String message) {
                // 视频广告加载失败
                adRetryDelay += 2000;
                adRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardAd();
                    }
                }, adRetryDelay);
                TCAgent.onEvent(VideoHomeActivity.this,"视频错误");
            }

            // A playback error retries after a flat 2000 ms and leaves adRetryDelay unchanged, so
            // it does not add to the load-failure backoff.
            @Override
            public void onVideoError() {
                // 视频播放错误
                ToastUtils.showShort("视频播放错误");
                TCAgent.onEvent(VideoHomeActivity.this,"视频播放错误");
                adRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardAd();
                    }
                }, 2000);
            }

            // Loading the next video as soon as one finishes keeps one ready for the next dialog
            // tap.
            @Override
            public void onVideoComplete() {
                // 视频播放结束
                Log.d("caonima", "视频播放完成");
                TCAgent.onEvent(VideoHomeActivity.this,"视频播放完成");
                loadRewardAd();
            }
        });
    }

    /**
     * Looks up the ad container once and caches it in the public field; refreshLoginState only
     * toggles ad visibility after this field has been filled.
     */
    @Override
    public ViewGroup getAdContainer() {
        if (adContainer == null) {
            adContainer = (RelativeLayout) findViewById(R.id.rl_ad);
        }
        return adContainer;
    }

    /**
     * Shared scratch list filled by every permission check: each caller clears it, adds the
     * permissions not yet granted and requests exactly those.
     */
    private List<String> permissionsToRequest = new ArrayList<>();
    private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    /**
     * Starts true and is set false in onRequestPermissionsResult when a denial comes with no
     * rationale to show; from then on callers show the go-to-settings dialog instead of requesting
     * again.
     */
    private boolean canRequestPermission = true;
    /**
     * Builds the grid rows from two parallel arrays of eight entries, pairing icon i with title i
     * under the keys "img" and "title"; the order must match the position switch in onItemClick,
     * where position p opens picker type p + 1.
     */
    private List<Map<String, Object>> buildGridItems() {
        int[] imgs = { R.drawable.ic_caijian, R.drawable.ic_pinjie, R.drawable.ic_music, R.drawable.ic_daohuan, R.drawable.ic_jiequ, R.drawable.ic_fenge, R.drawable.ic_biansu, R.drawable.ic_sticker };
        String[] titles = { getString(R.string.clip_audio), getString(R.string.pinjie), getString(R.string.add_musics), getString(R.string.back_run), getString(R.string.camera_size), getString(R.string.dividing), getString(R.string.variable_speed), getString(R.string.sticker) };

        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("img", imgs[i]);
            item.put("title", titles[i]);
            data.add(item);
        }
        return data;
    }
    /**
     * Requests only the storage permissions still missing and does nothing when both are already
     * granted; it is used to ask again after a denial that still allows a rationale.
     */
    private void requestStoragePermissions() {
        permissionsToRequest.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permissions[i]);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
        }
    }

    /**
     * Opens the picker for type 2 when both storage permissions are granted; otherwise it either
     * requests the missing ones or, once canRequestPermission is false, shows a non-cancelable
     * dialog whose positive button goes to the app settings screen.
     */
    private void checkPermissionsThenOpenPhoto() {
        permissionsToRequest.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permissions[i]);
            }
        }

        if (permissionsToRequest.isEmpty()) {
            openPhotoSelector(2);
        } else {
            if (canRequestPermission) {
                ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
            } else {
                // Reached only after a permanent denial, when the system would no longer show its
                // own prompt, so the user is sent to settings to grant the permission by hand.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                openAppSettings();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) { dialog.dismiss(); }
                        })
                        .title(getString(R.string.ask_permission)) //标题文本
                        .content(getString(R.string.ask_permission_byself)) //提示内容文本
                        .positiveText(getString(R.string.OK))
                        .negativeText(getString(R.string.button_cancel))
                        .cancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Inflates the layout, binds the drawer and menu views, fills the tool grid, sets the update
     * entry, wires the click listeners, starts rewarded-ad loading and registers for bus events;
     * the views must be bound here before onResume calls refreshLoginState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);

        UiUtils.init(this);
        LoginUtils.init(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);
        loginLayout = findViewById(R.id.loginLayout);
        userVipImage = findViewById(R.id.userVipImage);
        loginText = (TextView) findViewById(R.id.loginText);
        qqLayout = findViewById(R.id.qqLayout);
        dailyLayout = findViewById(R.id.meirifuli);
        pinglunButton = findViewById(R.id.home_pinglun);

        moreButton = (ImageView) findViewById(R.id.home_more);
        wenjuanLayout = (RelativeLayout) findViewById(R.id.wenjuanLayout);
        privateLayout = (RelativeLayout) findViewById(R.id.privateLayout);

        gridView = (GridView) findViewById(R.id.home_grid);
        gridView.setOnItemClickListener(this);
        // Maps each row's "img" and "title" values onto the icon and text views of home_grid_item
        // in that order.
        gridAdapter = new SimpleAdapter(this, buildGridItems(), R.layout.home_grid_item, new String[] { "img", "title" }, new int[] { R.id.home_grid_img, R.id.home_grid_txt });
        gridView.setAdapter(gridAdapter);

        TextView txt = (TextView) findViewById(R.id.my_vidoe_txt);
        // Horizontal gradient from x 0 to 230 between the two theme colors; CLAMP keeps the end
        // color for any text drawn past 230 px.
        Shader shader = new LinearGradient(0,0, 230, 0, getResources().getColor(R.color.home_txt_00beea), getResources().getColor(R.color.home_txt_a074d9), Shader.TileMode.CLAMP);
        txt.getPaint().setShader(shader);

        // 侧滑背景变暗
        drawerLayout.setScrimColor(Color.parseColor("#4c000000"));


        getCountLayout = (RelativeLayout) findViewById(R.id.rl_get_count);
        // Shows how many uses remain and offers a rewarded video to earn more; the dialog wording
        // depends on whether the stored count is 0.
        getCountLayout.setOnClickListener(new View.OnClickListener() {
            // Held as a listener field so the nested watch-video callback can dismiss the same
            // dialog after starting the ad.
            private GetCountDialog getCountDialog;
            @Override
            public void onClick(View v) {
                TrackHook.onClick(this, v);
                // Read fresh on every tap, so a reward granted since the last tap is reflected; a
                // count of 3 gives the message with 3 embedded.
                int count = (int) PrefsUtils.getValue(VideoHomeActivity.this,"video_count",0);
                if(count == 0)
                {
                    getCountDialog = new GetCountDialog(VideoHomeActivity.this,"本月的免费次数已用完");
                }else {
                    getCountDialog = new GetCountDialog(VideoHomeActivity.this,"本月剩余使用次数"+count+"次");
                }
                // Watching starts the rewarded video that loadRewardAd prepared; the count only
                // rises later, when onRewardVerified reports a verified reward.
                getCountDialog.setListener(new GetCountDialog.WatchVideoListener(){

                    @Override
                    public void onWatchVideo() {
                        RewardAdManager.INSTANCE.showRewardVideo(VideoHomeActivity.this);
                        getCountDialog.dismiss();
                    }
                });
                GetCountDialog shownDialog = getCountDialog;
                shownDialog.show();
                // After showing, the dialog is reported to the tracking hook; handled makes sure
                // at most one of the four tracker calls fires, in the order Dialog, Toast,
                // TimePickerDialog, PopupMenu.
                boolean handled = false;
                if (TrackHook.isShowHooked("com/garteto/videocropped/dialog/GetCountDialog", "show", "()V", "android/app/Dialog")) {
                    TrackHook.trackDialogShow(shownDialog);
                    handled = true;
                }
                if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/GetCountDialog", "show", "()V", "android/widget/Toast")) {
                    TrackHook.trackToastShow((Toast) (Object) shownDialog);
                    handled = true;
                }
                if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/GetCountDialog", "show", "()V", "android/app/TimePickerDialog")) {
                    TrackHook.trackTimePickerShow((TimePickerDialog) (Object) shownDialog);
                    handled = true;
                }
                if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/GetCountDialog", "show", "()V", "android/widget/PopupMenu")) {
                    TrackHook.trackPopupMenuShow((PopupMenu) (Object) shownDialog);
                }
            }
        });
        // Shows the new-version row only when the update manager reports one, and hides it
        // otherwise.
        UpdateManager.checkUpdate(this);
        if (UpdateManager.hasNewVersion()) {
            findViewById(R.id.newVersionItme).setVisibility(View.VISIBLE);
            TextView newVersionText = (TextView) findViewById(R.id.new_version);
            VersionInfo versionInfo = UpdateManager.getVersionInfo();
            // Without version info the row shows the bare label; otherwise the version name is
            // appended after a space.
            if (versionInfo==null){
                newVersionText.setText("版本更新");
            }else {
                newVersionText.setText("版本更新" + " " + versionInfo.getVersionName());
            }
        } else {
            findViewById(R.id.newVersionItme).setVisibility(View.GONE);
        }

        ImageView vipView = (ImageView) findViewById(R.id.home_vip);
        if ("googlePlay".equalsIgnoreCase("xiaomi")) {
            vipView.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
        }
        if (!Locale.getDefault().getLanguage().equals("zh")) {
            if ("huawei".equalsIgnoreCase("xiaomi")) {
                vipView.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                qqLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.GONE);
                pinglunButton.setVisibility(View.GONE);
            }
        }
        vipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackHook.onClick(this, v);
                // Starts the subscription screen with payRequestCode so its result can be told
                // apart in onActivityResult.
                startActivityForResult(new Intent(VideoHomeActivity.this, DingyueActivity.class), payRequestCode);

            }
        });
        //登录，已经登录
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackHook.onClick(this, v);
                // Clears the "maybeVip" flag in the "user_info" store on every tap, before
                // checking whether a user is logged in.
                SPUtils.getInstance("user_info").put("maybeVip", false);
                if (LoginUtils.isLoggedIn()) {
                    ToastUtils.showShort("您已登录！");
                } else {
                    LoginManager.getInstance().showLoginDialog(VideoHomeActivity.this);
                }
            }
        });
        findViewById(R.id.qqLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackHook.onClick(this, v);
                // Opens a chat intent only when the package named here is installed; otherwise it
                // shows a short toast and reports it to the tracking hook.
                if (isAppInstalled(VideoHomeActivity.this, "com.tencent.mobileqq")) {
                    //  调起QQ
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "123456789" + "&version=1")));
                } else {
                    Toast toast = Toast.makeText(VideoHomeActivity.this, "本机未安装QQ应用", Toast.LENGTH_SHORT);
                    toast.show();
                    if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        TrackHook.trackToastShow(toast);
                    }
                }
            }
        });
        initCommon();
        if (!"xiaomi".equals("huawei")) {
            loadRewardAd(); //请求激励视频
        }
        // Bound before the bus registration below, so an Event delivered afterwards can safely
        // change this row's visibility through refreshLoginState.
        logoutLayout = (RelativeLayout) findViewById(R.id.tuichudenglu);
        //注册EventBus
        EventBus.getDefault().register(this);

        if ("xiaomi".equals("huawei")) {
            getCountLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            vipView.setVisibility(View.GONE);
        }

    }

    /**
     * Drops all pending ad-retry runnables so none calls loadRewardAd on a destroyed activity,
     * then unregisters from the bus if still registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adRetryHandler.removeCallbacksAndMessages(null);
        //反注册EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    //添加EventBus事件处理方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(String s) {
        // Any String posted on the default bus lands here on the main thread: the login dialog is
        // closed, VIP status is checked and the drawer's login text and ad visibility are redrawn;
        // the string itself is only logged.
        LoginManager.getInstance().dismissLoginDialog();
        LoginManager.getInstance().checkVipStatus(this);
        Log.i("http", "Event:" + s);
        refreshLoginState();
    }

    /**
     * Starts a VIEW intent for the given URL.
     */
    void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Reports whether the package manager knows the package; a null or empty name and a
     * NameNotFoundException both give false.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        ApplicationInfo applicationInfo;
        try {
            if (packagename == null || "".equals(packagename))
                return false;
            applicationInfo = context.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return applicationInfo != null;
    }

    /**
     * Logs an analytics event and opens the event ad screen.
     */
    public void fankuiClick(View view) {
        TCAgent.onEvent(VideoHomeActivity.this,"首页-侧滑栏手动推啊广告");
        startActivity(new Intent(this, EventAdAvtivity.class));
    }

    /**
     * 这个方法运行在主线程，需要优化时请采用异步
     */
    public void openPhotoSelector(int type) {
        // Stores the type under "select_type" before starting the picker, so code reading that
        // preference sees the tool the user chose.
        PrefsUtils.putValue(this,"select_type",type);

        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        intent.putStringArrayListExtra("selectedPaths", selectedPaths);
        intent.putExtra("type", type); // 标识功能类型，是裁剪、合并、加音乐等
        intent.putExtra("loadType", PhotoSelectorConfig.MediaType2.VEDIO.toString()); // 设置媒体的类型，视频或图片
        // Size limit passed as 1024 * 1024, i.e. 1048576.
        intent.putExtra("sizeLimit", 1024*1024); // 最大文件大小限制
        // Request code 1004, the same one used to open the my-videos screen.
        UiUtils.startActivityWithRequest(this,intent,1004);
    }


    /*
     * 检查次数并打开视频选择
     * */
    public void checkCountAndOpen(final int type) {
        // Gate for the crop and merge tools. A count of 0 shows the hint dialog whose only action
        // plays a rewarded video; a positive count either shows a toast and proceeds, or asks for
        // confirmation first, depending on the "isShowHint" preference.
        int count = (int) PrefsUtils.getValue(VideoHomeActivity.this, "video_count", 0);
        if (count == 0) {
            final HintDialog hintDialog = new HintDialog(this);
            hintDialog.setListener(new HintDialog.WatchVideoListener() {
                @Override
                public void onWatchVideo() {
                    RewardAdManager.INSTANCE.showRewardVideo(VideoHomeActivity.this);
                    hintDialog.dismiss();
                }
            });
            hintDialog.show();
            boolean handled = false;
            if (TrackHook.isShowHooked("com/garteto/videocropped/dialog/HintDialog", "show", "()V", "android/app/Dialog")) {
                TrackHook.trackDialogShow(hintDialog);
                handled = true;
            }
            if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/HintDialog", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow((Toast) (Object) hintDialog);
                handled = true;
            }
            if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/HintDialog", "show", "()V", "android/app/TimePickerDialog")) {
                TrackHook.trackTimePickerShow((TimePickerDialog) (Object) hintDialog);
                handled = true;
            }
            if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/HintDialog", "show", "()V", "android/widget/PopupMenu")) {
                TrackHook.trackPopupMenuShow((PopupMenu) (Object) hintDialog);
            }

        } else {

            // When the flag is true the confirmation dialog is skipped: the remaining count is
            // shown as a toast and the tool opens at once.
            boolean isShowHint = (boolean) PrefsUtils.getValue(VideoHomeActivity.this,"isShowHint",false);
            if (isShowHint)
            {
                ToastUtils.showShort("本月剩余使用次数"+count+"次");
                onFunctionSelected(type);
            }else {


                // Kept in a field so onFunctionSelected can dismiss it after the user confirms.
                countDialog = new CountHintDialog(this, "本月剩余使用次数" + count + "次");
                countDialog.setListener(new CountHintDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        onFunctionSelected(type);
                    }
                });
                CountHintDialog shownDialog = countDialog;
                shownDialog.show();
                boolean handled = false;
                if (TrackHook.isShowHooked("com/garteto/videocropped/dialog/CountHintDialog", "show", "()V", "android/app/Dialog")) {
                    TrackHook.trackDialogShow(shownDialog);
                    handled = true;
                }
                if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/CountHintDialog", "show", "()V", "android/widget/Toast")) {
                    TrackHook.trackToastShow((Toast) (Object) shownDialog);
                    handled = true;
                }
                if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/CountHintDialog", "show", "()V", "android/app/TimePickerDialog")) {
                    TrackHook.trackTimePickerShow((TimePickerDialog) (Object) shownDialog);
                    handled = true;
                }
                if (!handled && TrackHook.isShowHooked("com/garteto/videocropped/dialog/CountHintDialog", "show", "()V", "android/widget/PopupMenu")) {
                    TrackHook.trackPopupMenuShow((PopupMenu) (Object) shownDialog);
                }
            }
        }
    }

    /**
     * Shows the update dialog only when the update manager reports a newer version; otherwise the
     * tap does nothing.
     */
    public void hasNewVersion(View view) {
        if (UpdateManager.hasNewVersion()) {
            UpdateManager.instance.showUpdateDialog(this);
        }
    }

    /**
     * Dispatches on the tapped view's id: the more button opens the drawer from the left, the
     * comment button opens feedback, and my-videos runs the same permission check as the grid
     * before opening the saved-video list; other ids are ignored.
     */
    public void homeButtonAction(View view) {
        switch (view.getId()) {
            case R.id.home_more:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.home_pinglun:
                startActivity(new Intent(this, FeedbackInputActivity.class));
                break;
            case R.id.home_Myvideo:
                permissionsToRequest.clear();
                for (int i = 0; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(permissions[i]);
                    }
                }

                if (permissionsToRequest.isEmpty()) {
                    // Both permissions are granted, so the list screen starts with request code
                    // 1004 and a slide-in animation.
                    UiUtils.startActivityOfClass(VideoHomeActivity.this,MyVideoActivity.class,1004);
                    overridePendingTransition(R.anim.move_in_left, R.anim.move_out_left);
                } else {
                    if (canRequestPermission) {
                        ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
                    } else {
                        new MaterialDialog.Builder(this)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        openAppSettings();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) { dialog.dismiss(); }
                                })
                                .title(getString(R.string.ask_permission)) //标题文本
                                .content(getString(R.string.ask_permission_byself)) //提示内容文本
                                .positiveText(getString(R.string.OK))
                                .negativeText(getString(R.string.button_cancel))
                                .cancelable(false)
                                .show();
                    }
                }

                break;
        }
    }

    /**
     * Opens the picker for the chosen tool and logs start events: type 1 (crop) opens directly,
     * while type 2 (merge) goes through checkPermissionsThenOpenPhoto, which may request
     * permissions first; other types only reach the dismiss step.
     */
    public void onFunctionSelected(int type) {
        if (type==1) {
            openPhotoSelector(1);  //裁剪
            AnalyticsEvents.AppsFlyerEvents.logCropStart(this);
            AnalyticsEvents.TCEvents.trackCropHomeClick(this);
        } else if (type==2) {
            checkPermissionsThenOpenPhoto();   //合并
            AnalyticsEvents.AppsFlyerEvents.logMergeStart(this);
            AnalyticsEvents.TCEvents.trackMergeHomeClick(this);
        }
        // Closes the count dialog that triggered this call; on the toast path in checkCountAndOpen
        // the field may still hold an earlier dialog, or be null if none has been shown yet.
        if (countDialog != null)
            countDialog.dismiss();
    }
    /**
     * Logs out only when a user is logged in, then resets the login text and hides the logout row;
     * otherwise it just shows a toast.
     */
    public void tuichudenglu(View v) {
        if (LoginUtils.isLoggedIn()) {
            LoginUtils.logout();
            loginText.setText(getString(R.string.login_info));
            logoutLayout.setVisibility(View.GONE); //没有账号登录的时候，隐藏退出登录按钮
            ToastUtils.showShort("您已退出登录！");
        } else {
            ToastUtils.showShort("您还未登录！");
        }

    }

    /**
     * Redraws everything that depends on the account: ad visibility via isHideAds, then the login
     * text and logout row from the "user_info" store.
     */
    public void refreshLoginState(){
        // Null until getAdContainer has run, in which case ad visibility is left unchanged.
        if (adContainer != null) {
            if (LoginUtils.isHideAds(this)) {
                // 隐藏广告
                adContainer.setVisibility(View.GONE);
            } else {
                // 显示广告
                adContainer.setVisibility(View.VISIBLE);
            }
        }
        // Platform code deciding the label and which stored field is shown as the ID; an empty or
        // unknown value falls through to the final branch.
        String loginP = SPUtils.getInstance("user_info").getString("loginPlatform","");
        if (SPUtils.getInstance("user_info").getBoolean("isLogin",false)){
            SPUtils.getInstance("user_info").getString("mobile","");
            LoginManager.getInstance().dismissLoginDialog();

            String name = "";
            String openId = "";
            String loginType = "";
                // The three social platforms share the same fields, nickName and openId, and
                // differ only in the label prefix.
                if (loginP.equals("WX")){
                    name = SPUtils.getInstance("user_info").getString("nickName","");
                    openId = SPUtils.getInstance("user_info").getString("openId","");
                    loginType = "微信：";
                }else if (loginP.equals("WB")){
                    name = SPUtils.getInstance("user_info").getString("nickName","");
                    openId = SPUtils.getInstance("user_info").getString("openId","");
                    loginType = "微博：";
                }else if (loginP.equals("QQ")){
                    name = SPUtils.getInstance("user_info").getString("nickName","");
                    openId = SPUtils.getInstance("user_info").getString("openId","");
                    loginType = "QQ：";
                }   else if (loginP.equals("ALI")){
                // This branch reads no nickname, so the name stays empty and the text starts with
                // the bare label.
                openId = SPUtils.getInstance("user_info").getString("openId", "");
                loginType = "支付宝";
            }else {
                    // Any other platform, including an empty one, shows the stored mobile number
                    // as the ID under a generic account label.
                    openId = SPUtils.getInstance("user_info").getString("mobile","");
                    loginType = "账户";
                }


            // Example: platform "QQ", nickName "Ann", openId "x1" gives "QQ：Ann", a newline, the
            // login_ok string, then "[ID：x1]".
            loginText.setText(loginType.concat(name)+"\n" + getString(R.string.login_ok)  +"[ID：" + openId +"]");
            logoutLayout.setVisibility(View.VISIBLE);  //如果已登录显示退出登录按钮
        }else {
            /*未登录时隐藏退出登录按钮*/
            logoutLayout.setVisibility(View.GONE);
            loginText.setText(getString(R.string.login_info));
        }

    }

    /**
     * Opens the store details page for this app's own package when a store handler exists,
     * otherwise shows a toast and reports it to the tracking hook.
     */
    public void pingfenClick(View view) {
        if (isMarketAvailable(this)) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the store open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {
            Toast toast = Toast.makeText(this, "没有应用商店", Toast.LENGTH_SHORT);
            toast.show();
            if (TrackHook.isShowHooked("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                TrackHook.trackToastShow(toast);
            }
        }
    }

    public void wenjuanClick(View view) {
        WenJuanActivity.start(this, "https://www.wenjuan.com/s/Z7vuqad/");
    }

    /**
     * Chooses the policy page by device language: "zh" gets the Chinese page; any other language,
     * or a null locale, gets the English one.
     */
    public void privateClick(View view) {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            openUrl("http://privacy.example/moreapps/privacy_policy/policy_en.html");
        } else {
            String lang = locale.getLanguage();
            if ("zh".equals(lang)) {//中文
                openUrl("http://privacy.example/moreapps/privacy_policy/policy_cn.html");
            } else {    //英文
                openUrl("http://privacy.example/moreapps/privacy_policy/policy_en.html");
            }
        }
    }

    /**
     * Opens the settings page for this app so the user can grant the storage permissions after a
     * permanent denial.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 9 on, the standard application-details action with a package URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", this.getPackageName());
        }

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode != payRequestCode) {
            if (requestCode == permissionRequestCode) {
            }
        }
    }

    /**
     * Runs on every return to the foreground: only the more button's icon depends on the survey
     * check, and the survey row is hidden in both branches.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // 问卷入口始终隐藏，仅更多按钮图标不同
        if (WenJuanActivity.shouldHideSurvey(this)) {
            moreButton.setImageResource(R.mipmap.ic_more);
            wenjuanLayout.setVisibility(View.GONE);

        } else {
            moreButton.setImageResource(R.mipmap.ic_more_more);
            wenjuanLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Every tool tap first collects the missing storage permissions; only when none are missing
     * does the position choose a tool, otherwise it requests them or points to settings, as the
     * other permission paths do.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TrackHook.onItemClick(this, parent, view, position, id);
        permissionsToRequest.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permissions[i]);
            }
        }

        // Positions follow the order of buildGridItems: 0 crop, 1 merge, then 2 to 7 open picker
        // types 3 to 8.
        if (permissionsToRequest.isEmpty()) {
            switch (position) {
                case 0: // 剪辑
                    // Users for whom ads are hidden skip the count gate and open the tool
                    // directly; everyone else goes through checkCountAndOpen.
                    if (LoginUtils.isHideAds(this)) {
                        onFunctionSelected(1);
                    } else {
                        if ("xiaomi".equals("huawei")) {
                            onFunctionSelected(1);
                        } else {
                            checkCountAndOpen(1);
                        }
                    }

                    break;
                case 1: // 合并
                    if (LoginUtils.isHideAds(this)) {
                        onFunctionSelected(2);
                    } else {
                        if ("xiaomi".equals("huawei")) {
                            onFunctionSelected(2);
                        } else {
                            checkCountAndOpen(2);
                        }
                    }
                    break;
                case 2: // 音乐
                    AnalyticsEvents.AppsFlyerEvents.logMusicStart(this);
                    openPhotoSelector(3);
                    break;
                case 3: // 倒放
                    AnalyticsEvents.AppsFlyerEvents.logRewindStart(this);
                    openPhotoSelector(4);
                    break;
                case 4: // 尺寸
                    AnalyticsEvents.AppsFlyerEvents.logSizeStart(this);
                    openPhotoSelector(5);
                    break;
                case 5: // 分割
                    AnalyticsEvents.AppsFlyerEvents.logDivideStart(this);
                    openPhotoSelector(6);
                    break;
                case 6: // 变速
                    AnalyticsEvents.AppsFlyerEvents.logSpeedStart(this);
                    openPhotoSelector(7);
                    break;
                case 7: // 贴纸
                    openPhotoSelector(8);

                    break;
            }
        } else {
            // The same fallback as checkPermissionsThenOpenPhoto: request while allowed, otherwise
            // show the dialog that leads to app settings.
            if (canRequestPermission) {
                ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
            } else {
                new MaterialDialog.Builder(this)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                openAppSettings();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) { dialog.dismiss(); }
                        })
                        .title(getString(R.string.ask_permission)) //标题文本
                        .content(getString(R.string.ask_permission_byself)) //提示内容文本
                        .positiveText(getString(R.string.OK))
                        .negativeText(getString(R.string.button_cancel))
                        .cancelable(false)
                        .show();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Refreshing here keeps the login text and ad visibility current after returning from the
     * login, subscription or settings screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshLoginState();
    }

    /**
     * Handles the storage permission result; any other request code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // When the system still offers a rationale, the missing permissions
                            // are requested again at once and the break leaves the loop over the
                            // results.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                requestStoragePermissions();
                                break;
                            }
                            // Without a rationale the denial is treated as permanent, so later
                            // taps show the settings dialog instead of requesting again.
                            canRequestPermission = false;
                        }
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
