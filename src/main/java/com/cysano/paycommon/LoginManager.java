/*
 * Runs third-party sign-in through WeChat, Alipay, QQ and Weibo, then shows the VIP and account
 * prompts that depend on the stored login state. Each provider flow ends by getting an identity
 * (nickname plus an id) and passing it to postLogin. postLogin signs a request, posts it to the
 * backend and writes the reply into the "user_info" preferences through SPUtils. On success it
 * also posts the platform code on EventBus. The dialog methods read those same keys:
 * showLoginDialog shows the last platform used, and checkVipStatus picks the overdue or
 * user-change dialog from timeExpire, overdue and maybeVip. The static loginDialog, the shared
 * progressDialog and the reused Tencent instance carry state between calls.
 */
package com.cysano.paycommon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observer;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.cysano.http.ApiClient;
import com.cysano.http.ApiUtils;
import com.cysano.http.RxSchedulers;
import com.cysano.paycommon.api.LoginService;
import com.cysano.paycommon.bean.LoginBean;
import com.cysano.paycommon.bean.QQLoginBean;
import com.cysano.paycommon.bean.QQLoginInfoBean;
import com.cysano.paycommon.bean.WbLoginInfoBean;
import com.cysano.paycommon.payUtils.alipayUtils.AlipayResult;
import com.cysano.paycommon.payUtils.alipayUtils.AlipayUtils;
import com.cysano.paycommon.payUtils.order.OrderChecker;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Only reachable through getInstance, since the constructor is private. Alipay, QQ, Weibo and
 * account login all cast the passed Context to Activity, so callers of those paths must pass an
 * Activity.
 */
public class LoginManager {

    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null but not fully constructed instance.
     */
    private static volatile LoginManager instance;
    /**
     * Replaced on every loginWithWeixin call; isWxApiSupported reads it, so it must be assigned
     * before that check runs.
     */
    private static IWXAPI wxApi;
    /**
     * The same key is sent as the WeChat request state and used by postLogin to sign its
     * parameters.
     */
    private static final String wxState = AppConfig.signKey;
    private String wxAppId = AppConfig.wxAppId;
    public static final String alipayAppId = AppConfig.alipayAppId;    //支付宝
    /**
     * Static, so only one login dialog is tracked at a time; showLoginDialog overwrites the
     * reference and dismissLoginDialog clears it.
     */
    private static AlertDialog loginDialog;
    /**
     * Created lazily once and then reused, so a QQ session obtained earlier lets later taps skip
     * the authorization step.
     */
    public Tencent tencent;
    private UserInfo qqUserInfoApi;
    /**
     * Both QQ listeners are rebuilt on each loginWithQq call. The auth listener hands off to
     * qqUserInfoListener, so both are assigned before tencent.login is called.
     */
    private IUiListener qqAuthListener;
    private IUiListener qqUserInfoListener;
    private Oauth2AccessToken weiboToken;
    private AuthInfo weiboAuthInfo;
    private SsoHandler weiboSsoHandler;
    /**
     * Shared between the Weibo user-info request and postLogin: the first one shown is reused by
     * postLogin and dismissed when the login reply or an error arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
     * check inside the lock stops two threads that passed the first check from both constructing.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private LoginManager() {
    }


    /**
     * 微信登录
     */
    public void loginWithWeixin(final Context context) {
        // A fresh API object is created and the app id registered on every tap, before the support
        // check reads wxApi.
        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, false);
        wxApi.registerApp(wxAppId);
        // When the client reports too low an API level, no request is sent and the user only gets
        // a toast saying the client is not installed.
        if (isWxApiSupported()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The scope asks for user info, and the state carries wxState with the request.
            req.state = wxState;
            wxApi.sendReq(req);
        } else {
            ToastUtils.showShort("您还没有安装微信客户端，无法进行授权认证！");
        }
    }


    /**
     * Compares the client's reported API level against a fixed minimum; any lower value makes
     * loginWithWeixin refuse to send the auth request.
     */
    private boolean isWxApiSupported() {
        //判断微信客户端是否支持第三方登录
        return wxApi.getWXAppSupportAPI() >= 570425345;
    }


    /**
     * 支付宝快捷授权登录
     */
    public void loginWithAlipay(final Context context) {

        // RSA2 signing is chosen only when an RSA2 private key is configured. An empty key gives
        // rsa2 = false, and the same flag is passed to both the parameter builder and the signer
        // so they agree.
        boolean rsa2 = (AppConfig.alipayRsa2PrivateKey.length() > 0);
        Map<String, String> authInfoMap = AlipayUtils.buildAuthParamMap(alipayAppId, AppConfig.alipayPid, "1", rsa2);
        String info = AlipayUtils.buildParam(authInfoMap);

        // The signature is computed over the same map that produced info, so the two halves of
        // authInfo describe identical parameters.
        String signStr = AlipayUtils.getSign(authInfoMap, AppConfig.alipayRsa2PrivateKey, rsa2);  //签名字符串


        // The auth string is the encoded parameters followed by "&" and the signature string.
        final String authInfo = info + "&" + signStr;


        // authV2 blocks while the Alipay flow runs, so it is called from a new worker thread
        // rather than the UI thread.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                AuthTask authTask = new AuthTask((Activity) context);
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                // 1002 is the only what value AlipayAuthHandler acts on; any other value is
                // ignored by its default branch.
                msg.what = 1002;
                msg.obj = result;
                // The Looper is prepared on this worker thread before the handler is constructed,
                // so the handler binds to this thread. handleMessage, and the postLogin call it
                // makes, therefore run here rather than on the main thread. Looper.loop() keeps
                // the thread dispatching.
                Looper.prepare();
                new AlipayAuthHandler(context).sendMessage(msg);
                Looper.loop();
            }
        };

        new Thread(authRunnable).start();
    }

    /**
     * Holds the Context only weakly so a queued message does not keep the Activity alive; if it
     * has been collected, contextRef.get() yields null and that null is passed on to postLogin.
     */
    public class AlipayAuthHandler extends Handler {

        private WeakReference<Context> contextRef;

        private AlipayAuthHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Converts the raw authV2 result map into an AlipayResult and decides between calling
         * postLogin and showing a failure toast.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002: {
                    @SuppressWarnings("unchecked")
                    AlipayResult authResult = new AlipayResult((Map<String, String>) msg.obj, true);
                    // On success, postLogin receives the full result string as nickName and the
                    // Alipay user id as openId, under platform code "ALI". A non-9000 status or a
                    // non-200 code, including a user cancel, only shows a toast.
                    String resultStatus = authResult.getResultStatus();

                    // resultStatus 为“9000”且 result_code 为“200”代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        //成功
                        postLogin(contextRef.get(), authResult.getResult(), authResult.getUserId(), "ALI");

                        Log.i("wx1", "授权成功   code:"+authResult.getAuthCode()+"\t\tid:"+authResult.getUserId());
                    } else {
                        ToastUtils.showShort("支付宝授权失败！");
                        Log.i("wx1", "授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * QQ sdk登录
     */
    private void loginWithQq(final Context context) {
        // A Tencent instance is created only when a QQ app id is configured and none exists yet.
        if (!TextUtils.isEmpty(AppConfig.qqAppId)) {
            if (tencent == null) {
                tencent = Tencent.createInstance(AppConfig.qqAppId, context);
            }
        } else {
            ToastUtils.showShort("缺少必要参数 appId");
        }


        // Parses the login response JSON into QQLoginBean. Only when token, expiry and openid are
        // all non-empty are they stored on tencent and the user-info request started. If any field
        // is empty, nothing happens and no toast is shown.
        qqAuthListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (o == null) {
                    return;
                }
                QQLoginBean qqLoginBean = new Gson().fromJson(o.toString(), QQLoginBean.class);
                if (qqLoginBean != null) {
                    String accessToken = qqLoginBean.getAccess_token();
                    String expiresIn = qqLoginBean.getExpires_in();
                    String openid = qqLoginBean.getOpenid();

                    if (!TextUtils.isEmpty(accessToken) &&
                            !TextUtils.isEmpty(expiresIn) &&
                            !TextUtils.isEmpty(openid)) {

                        tencent.setAccessToken(accessToken, expiresIn);
                        tencent.setOpenId(openid);
                        qqUserInfoApi = new UserInfo(context, tencent.getQQToken());
                        qqUserInfoApi.getUserInfo(qqUserInfoListener);
                        ToastUtils.showShort("QQ登录授权成功！");
                    }
                } else {
                    ToastUtils.showShort("QQ登录失败！");
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showShort("QQ登录授权发生错误！");
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort("QQ登录授权取消！");
            }
        };

        // Second stage of QQ login: the nickname from the user-info JSON and the openid already
        // set on tencent go to postLogin as platform "QQ".
        qqUserInfoListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (o == null) {
                    return;
                }

                QQLoginInfoBean qqLoginInfoBean = new Gson().fromJson(o.toString(), QQLoginInfoBean.class);
                if (qqLoginInfoBean != null) {
                    String name = qqLoginInfoBean.getNickname();

                    postLogin(context, name, tencent.getOpenId(), "QQ");
                    ToastUtils.showShort("QQ登录获取用户信息成功！");
                } else {
                    ToastUtils.showShort("获取用户信息失败！");
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showShort("获取用户信息发生错误！");
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort("取消获取用户信息！");
            }
        };

        // A still-valid session skips authorization and goes straight to fetching user info, which
        // still ends in postLogin.
        if (!tencent.isSessionValid()) {
            tencent.login((Activity) context, "get_user_info", qqAuthListener);
        } else {
            qqUserInfoApi = new UserInfo(context, tencent.getQQToken());
            qqUserInfoApi.getUserInfo(qqUserInfoListener);
        }
    }


    /**
     * 微博登录
     */
    private void loginWithWeibo(final Context context) {
        // The SDK is installed with this app's key, redirect URL and scope before the SsoHandler
        // is built, because authorize depends on that setup.
        weiboAuthInfo = new AuthInfo(context, AppConfig.weiboAppKey, AppConfig.weiboRedirectUrl, AppConfig.weiboScope);
        WbSdk.install(context, weiboAuthInfo);
        weiboSsoHandler = new SsoHandler((Activity) context);

        //noinspection Convert2Lambda
        weiboSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {

                // The token is persisted, and user info requested, only when the session is valid
                // and the uid is non-empty; otherwise the callback ends without any message.
                weiboToken = oauth2AccessToken;
                if (weiboToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(context, weiboToken);
                    String uid = weiboToken.getUid();

                    Log.i("http", "uid:" + uid);
                    if (!TextUtils.isEmpty(uid)) {
                        fetchWeiboUserInfo(context, weiboToken.getToken(), weiboToken.getUid());
                    }
                }
            }

            @Override
            public void cancel() {
                ToastUtils.showShort("微博授权登录取消！");
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                Log.i("http", "" + wbConnectErrorMessage);
                ToastUtils.showShort("微博授权登录失败！");
            }
        });
    }


    /**
     * Queries Weibo's user-info API with the OAuth token and uid. ioToMain delivers the callbacks
     * on the main thread. onSubscribe shows the shared progress dialog, and onNext passes idstr
     * and name to postLogin as platform "WB", which takes over that dialog and dismisses it.
     * Without a connection only a toast is shown.
     */
    private void fetchWeiboUserInfo(final Context context, String token, String uid) {
        if (NetworkUtils.isConnected()) {
            LoginService loginService = ApiClient.getInstance().create(LoginService.class, "https://api.weibo.com");

            //noinspection Convert2Lambda
            loginService.getWeiboUserInfo(token, uid).compose(RxSchedulers.<WbLoginInfoBean>ioToMain())
                    .subscribe(new Observer<WbLoginInfoBean>() {

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                            Log.i("http", "onSubscribe");
                            progressDialog = ProgressDialog.show(context, context.getString(R.string.hint), context.getString(R.string.dialog1), false);
                        }

                        @Override
                        public void onNext(WbLoginInfoBean loginInfoBean) {
                            Log.i("http", "onNext");
                            // idstr is the Weibo user id as text; an empty value means postLogin
                            // is not called.
                            String idstr = loginInfoBean.getIdstr();
                            String name = loginInfoBean.getName();

                            if (!TextUtils.isEmpty(idstr)) {
                                postLogin(context, name, idstr, "WB");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("http", "onError:" + e);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            ToastUtils.showShort(context.getResources().getString(R.string.toast9));
                        }

                        @Override
                        public void onComplete() {
                            Log.i("http", "onComplete");
                        }
                    });
        } else {
            ToastUtils.showShort(context.getResources().getString(R.string.toast6));
        }
    }


    //登录  noncestr=随机字符串&timestamp=时间戳
    public void postLogin(final Context context, final String nickName, final String openId, final String loginPlatform) {

        // Sends the provider identity to the backend and stores the session it returns. The
        // caller's context is used for the progress dialog, the toasts and the order check.
        final String packageName = AppUtils.getAppPackageName();

        if (NetworkUtils.isConnected()) {
            String nonceStr = ApiUtils.getNonceStr();
            String timeStamp = String.valueOf(ApiUtils.getTimestamp());

            // The stored deadtime is normalized before being sent as vipDate. The marker "永久"
            // becomes a fixed far-future timestamp, "0" becomes empty, and any other value,
            // including the empty default, is sent unchanged.
            String mDeadType = SPUtils.getInstance("user_info").getString("deadtime", "");
            if (TextUtils.equals(mDeadType, "永久")) {
                mDeadType = "2099-01-01 00:00:00";
            } else if (TextUtils.equals(mDeadType, "0")) {
                mDeadType = "";
            }

            // A TreeMap keeps the keys sorted for createSign. Only noncestr and timestamp are
            // signed with signKey; the remaining fields are sent alongside the signature.
            SortedMap<Object, Object> parameters = new TreeMap<>();
            parameters.put("noncestr", nonceStr);
            parameters.put("timestamp", timeStamp);
            String sign = ApiUtils.createSign(AppConfig.signKey, parameters);


            Map<String, String> map = new HashMap<>();
            map.put("noncestr", nonceStr);
            map.put("timestamp", timeStamp);
            map.put("sign", sign);
            map.put("openId", openId);
            map.put("loginPlatform", loginPlatform);
            map.put("packageName", packageName);
            map.put("platformType", AppConfig.platform.platformType);
            map.put("vipDate", mDeadType);


            LoginService loginService = ApiClient.getInstance().create(LoginService.class, ApiUtils.baseUrl);

            // The map is serialized to JSON and sent as a UTF-8 JSON body, and ioToMain delivers
            // the callbacks on the main thread.
            loginService.login(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ApiUtils.toJson(map)))
                    .compose(RxSchedulers.<LoginBean>ioToMain()).subscribe(new Observer<LoginBean>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    Log.i("http", "onSubscribe");
                    // Reuses a progress dialog already opened by the Weibo fetch instead of
                    // stacking a second one.
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(context, context.getString(R.string.hint), context.getString(R.string.dialog1), false);
                    }

                    // Any existing session is cleared as soon as the request starts. A failed
                    // reply or a network error therefore leaves the user logged out.
                    if (isLoggedIn()) {
                        clearLoginInfo();
                    }
                }

                @Override
                public void onNext(LoginBean value) {
                    Log.i("http", "onNext");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // On success the overdue flag is only rewritten when timeExpire is non-empty,
                    // meaning a VIP existed. Note the key mapping: "userId" stores the provider
                    // openId, while "openId" stores the server's user id.
                    if (value.isSucc()) {
                        String timeExpire = value.getData().getTimeExpire();
                        if (!TextUtils.isEmpty(timeExpire)) { //有开通vip过
                            boolean isOverdue = value.getData().isOverdue();
                            SPUtils.getInstance("user_info").put("overdue", isOverdue);
                        }

                        boolean isR = value.getData().isIsR();
                        String accessToken = value.getData().getAccessToken();

                        SPUtils.getInstance("user_info").put("timeExpire", timeExpire);
                        SPUtils.getInstance("user_info").put("isR", isR);
                        SPUtils.getInstance("user_info").put("accessToken", accessToken);
                        SPUtils.getInstance("user_info").put("userId", openId);
                        SPUtils.getInstance("user_info").put("isLogin", true);
                        SPUtils.getInstance("user_info").put("nickName", nickName);
                        SPUtils.getInstance("user_info").put("loginPlatform", loginPlatform);
                        SPUtils.getInstance("user_info").put("openId", value.getData().getUserId()); //userId

                        // Order verification runs only when the configured platform asks for it
                        // for this context.
                        if (AppConfig.platform.needsOrderCheck(context)) {
                            OrderChecker.instance.check(context);
                        }
                        // Subscribers receive the platform code itself, for example "QQ" or "WB",
                        // as the event.
                        EventBus.getDefault().post(loginPlatform);
                    } else {
                        // A rejected login resets the session keys but leaves nickName,
                        // loginPlatform and overdue as they were. The server message is toasted in
                        // both branches.
                        SPUtils.getInstance("user_info").put("timeExpire", "");
                        SPUtils.getInstance("user_info").put("isR", false);
                        SPUtils.getInstance("user_info").put("accessToken", "");
                        SPUtils.getInstance("user_info").put("userId", "");
                        SPUtils.getInstance("user_info").put("isLogin", false);
                        SPUtils.getInstance("user_info").put("openId", "");
                    }

                    ToastUtils.showShort(value.getMsg());
                }

                @Override
                public void onError(Throwable e) {
                    Log.i("http", "onError:" + e);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    ToastUtils.showShort(context.getResources().getString(R.string.toast9));
                }

                @Override
                public void onComplete() {
                    Log.i("http", "onComplete");
                }
            });
        } else {
            ToastUtils.showShort(context.getResources().getString(R.string.toast6));
        }
    }

    /**
     * Nulls the reference after dismissing so isLoginDialogShowing reports false and a second call
     * does nothing.
     */
    public void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    public boolean isLoginDialogShowing() {
        return loginDialog != null && loginDialog.isShowing();
    }


    /**
     * 弹起登录页面
     */
    public void showLoginDialog(final Context context) {
        // Builds and shows the login chooser: a label for the last platform used, rows switched by
        // AppConfig.loginOptions, and click handlers that start each provider flow with the same
        // context.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_login_layer, null);
        TextView tvAccount = (TextView) view.findViewById(R.id.tv_acclogin);
        TextView tvOldLogin = (TextView) view.findViewById(R.id.tv_oldlogin);
        View vwBottomLine = view.findViewById(R.id.vw_bottomline);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_loginclose);
        ImageView ivWLogin = (ImageView) view.findViewById(R.id.iv_wxlogin);
        ImageView ivALogin = (ImageView) view.findViewById(R.id.iv_alilogin);
        ImageView ivQLogin = (ImageView) view.findViewById(R.id.iv_qqlogin);
        ImageView ivWbLogin = (ImageView) view.findViewById(R.id.iv_wblogin);
        RelativeLayout rl_login1 = (RelativeLayout) view.findViewById(R.id.rl_login1);
        RelativeLayout rl_login2 = (RelativeLayout) view.findViewById(R.id.rl_login2);
        RelativeLayout rl_login3 = (RelativeLayout) view.findViewById(R.id.rl_login3);
        RelativeLayout rl_login4 = (RelativeLayout) view.findViewById(R.id.rl_login4);


        //上次登录信息
        String loginPlatform = SPUtils.getInstance("user_info").getString("loginPlatform", "");
        // Maps the stored platform code to a display name. For example, "ZH" becomes 手机号; an empty
        // or unknown code gives an empty name, which hides the label.
        String platformName;
        switch (loginPlatform) {
            case "WX":
                platformName = "微信";
                break;
            case "ALI":
                platformName = "支付宝";
                break;
            case "QQ":
                platformName = "QQ";
                break;
            case "WB":
                platformName = "微博";
                break;
            case "ZH":
                platformName = "手机号";
                break;
            default:
                platformName = "";
                break;
        }

        if (TextUtils.isEmpty(platformName)) {
            tvOldLogin.setVisibility(View.GONE);
        } else {
            tvOldLogin.setVisibility(View.VISIBLE);
            tvOldLogin.setText(context.getString(R.string.loginway).concat(platformName));
        }

        //按配置显示各登录方式
        if (AppConfig.loginOptions[0]) {
            // loginOptions indexes 0 to 3 toggle rl_login1 to rl_login4 in order, and index 4
            // toggles both the account-login text and its bottom line, so the array needs at least
            // five entries.
            rl_login1.setVisibility(View.VISIBLE);
        } else {
            rl_login1.setVisibility(View.GONE);
        }
        if (AppConfig.loginOptions[1]) {
            rl_login2.setVisibility(View.VISIBLE);
        } else {
            rl_login2.setVisibility(View.GONE);
        }
        if (AppConfig.loginOptions[2]) {
            rl_login3.setVisibility(View.VISIBLE);
        } else {
            rl_login3.setVisibility(View.GONE);
        }
        if (AppConfig.loginOptions[3]) {
            rl_login4.setVisibility(View.VISIBLE);
        } else {
            rl_login4.setVisibility(View.GONE);
        }

        //是否账号登录
        if (AppConfig.loginOptions[4]) {
            tvAccount.setVisibility(View.VISIBLE);
            vwBottomLine.setVisibility(View.VISIBLE);
        } else {
            tvAccount.setVisibility(View.GONE);
            vwBottomLine.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.loginDialog);
        builder.setView(view);
        // Assigned before show so dismissLoginDialog can reach it. A dialog that was already open
        // loses its tracked reference here.
        loginDialog = builder.create();
        loginDialog.show();
        // Asks TrackHook about each target type in a fixed order and stops at the first match, so
        // at most one tracking call is made. Each cast runs only when its branch is taken.
        boolean handled = false;
        if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
            com.tracking.sdk.aop.hook.TrackHook.trackDialogShow(loginDialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
            com.tracking.sdk.aop.hook.TrackHook.trackToastShow((Toast) (Object) loginDialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/TimePickerDialog")) {
            com.tracking.sdk.aop.hook.TrackHook.trackTimePickerShow((TimePickerDialog) (Object) loginDialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
            com.tracking.sdk.aop.hook.TrackHook.trackPopupMenuShow((PopupMenu) (Object) loginDialog);
        }
        // Back and outside touches cannot close the dialog; only the close icon or
        // dismissLoginDialog can.
        loginDialog.setCancelable(false);

        //账号登录

        //noinspection Convert2Lambda
        tvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                // Needs an Activity context because of the cast.
                ActivityUtils.startActivity((Activity) context, AppConfig.accountLoginActivity);
            }
        });

        //关闭

        //noinspection Convert2Lambda
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                dismissLoginDialog();
            }
        });

        //微信登录

        //noinspection Convert2Lambda
        ivWLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                // Provider taps leave the login dialog open while the provider flow runs.
                loginWithWeixin(context);
            }
        });

        //支付宝快捷登录

        //noinspection Convert2Lambda
        ivALogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                loginWithAlipay(context);
            }
        });

        //QQ登录

        //noinspection Convert2Lambda
        ivQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                loginWithQq(context);
            }
        });

        //微博登录

        //noinspection Convert2Lambda
        ivWbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                loginWithWeibo(context);
            }
        });
    }


    /**
     * Reads the isLogin flag written by postLogin; it defaults to false when never set.
     */
    public boolean isLoggedIn() {
        return SPUtils.getInstance("user_info").getBoolean("isLogin", false);
    }

    /**
     * Resets more keys than postLogin's failure branch (overdue, mobile and password as well). It
     * keeps nickName, loginPlatform, maybeVip and showVipOverdueAgain, so the last-platform label
     * survives a logout.
     */
    public void clearLoginInfo() {
        SPUtils.getInstance("user_info").put("timeExpire", "");
        SPUtils.getInstance("user_info").put("isR", false);
        SPUtils.getInstance("user_info").put("overdue", false);
        SPUtils.getInstance("user_info").put("accessToken", "");
        SPUtils.getInstance("user_info").put("userId", "");
        SPUtils.getInstance("user_info").put("isLogin", false);
        SPUtils.getInstance("user_info").put("openId", "");
        SPUtils.getInstance("user_info").put("mobile", "");
        SPUtils.getInstance("user_info").put("password", "");
    }


    /**
     * VIP 弹框
     */
    public void showVipDialog(final Context context) {
        // Shows the VIP upsell. The "already have an account" row is hidden for logged-in users,
        // and tapping it marks the user as a possible VIP before opening the login dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.vip_dialog_layer, null);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_vipclose);
        TextView tvNotice1 = (TextView) view.findViewById(R.id.tv_vipnotice1);
        TextView tvNotice2 = (TextView) view.findViewById(R.id.tv_vipnotice2);
        TextView tvGoVip = (TextView) view.findViewById(R.id.tv_tovip);
        RelativeLayout llHasAccount = (RelativeLayout) view.findViewById(R.id.rl_hasvip);
        TextView tvHasAccount = (TextView) view.findViewById(R.id.tv_hasacc);
        TextView tvGoLogin = (TextView) view.findViewById(R.id.tv_tologin);


        // The minimum price is inserted as plain text after 只需 and before 元起.
        String notice2 = "特价中！订阅VIP只需" + AppConfig.vipMinPrice + "元起";
        tvNotice2.setText(notice2);

        if (SPUtils.getInstance("user_info").getBoolean("isLogin", false)) {
            llHasAccount.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.loginDialog);
        // The dialog is built without setView; its content view and size are applied to the window
        // after show, at the end of the method.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        boolean handled = false;
        if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
            com.tracking.sdk.aop.hook.TrackHook.trackDialogShow(dialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
            com.tracking.sdk.aop.hook.TrackHook.trackToastShow((Toast) (Object) dialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/TimePickerDialog")) {
            com.tracking.sdk.aop.hook.TrackHook.trackTimePickerShow((TimePickerDialog) (Object) dialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
            com.tracking.sdk.aop.hook.TrackHook.trackPopupMenuShow((PopupMenu) (Object) dialog);
        }

        //关闭

        //noinspection Convert2Lambda
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                dialog.dismiss();
            }
        });

        //立即开通VIP

        //noinspection Convert2Lambda
        tvGoVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                dialog.dismiss();
                ActivityUtils.startActivity(new Intent(context, AppConfig.vipActivity));
            }
        });

        //已有账号，去登录

        //noinspection Convert2Lambda
        llHasAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                // Sets maybeVip before switching dialogs; checkVipStatus later reads it to decide
                // whether to show the user-change dialog.
                SPUtils.getInstance("user_info").put("maybeVip", true);

                dialog.dismiss();
                showLoginDialog(context);
            }
        });

        //宽度留白(dp)
        int marginDp = 60;
        // The dialog is 60 dp narrower than the screen. For example, a 1080 px screen at density 3
        // gives 1080 - 180 = 900 px.
        int screenWidth = ScreenUtils.getScreenWidth();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = screenWidth - SizeUtils.dp2px(marginDp);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }


    /**
     * VIP到期提醒弹框
     */
    public void showVipOverdueDialog(final Context context) {
        // Defaults to true, so the reminder appears until the user ticks the checkbox and then
        // presses either button.
        boolean showAgain = SPUtils.getInstance("user_info").getBoolean("showVipOverdueAgain", true);
        if (showAgain) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_overdue, null);
            TextView tvOverDueMsg = (TextView) view.findViewById(R.id.tv_vipoverduemsg);
            String timeExpire = SPUtils.getInstance("user_info").getString("timeExpire");
            // Shows only the first 10 characters, so a "yyyy-MM-dd HH:mm:ss" value is shown as its
            // date part. A value of 10 characters or fewer keeps the layout's default text.
            if (!TextUtils.isEmpty(timeExpire) && timeExpire.length() > 10) {
                tvOverDueMsg.setText("您的VIP权益在" + timeExpire.substring(0, 10) + "已失效，为了不影响您的使用，请尽快续订！");
            }
            CheckBox cbOk = (CheckBox) view.findViewById(R.id.cb_ok);
            TextView tvKnow = (TextView) view.findViewById(R.id.tv_vipoverdueknow);
            TextView tvGo = (TextView) view.findViewById(R.id.tv_vipoverduego);

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.loginDialog);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            boolean handled = false;
            if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
                com.tracking.sdk.aop.hook.TrackHook.trackDialogShow(dialog);
                handled = true;
            }
            if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
                com.tracking.sdk.aop.hook.TrackHook.trackToastShow((Toast) (Object) dialog);
                handled = true;
            }
            if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/TimePickerDialog")) {
                com.tracking.sdk.aop.hook.TrackHook.trackTimePickerShow((TimePickerDialog) (Object) dialog);
                handled = true;
            }
            if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
                com.tracking.sdk.aop.hook.TrackHook.trackPopupMenuShow((PopupMenu) (Object) dialog);
            }


            //我知道了

            //noinspection Convert2Lambda
            tvKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                    // A ticked box stores false, which stops later calls from showing this dialog;
                    // an unticked box keeps it enabled.
                    SPUtils.getInstance("user_info").put("showVipOverdueAgain", !cbOk.isChecked());
                    dialog.dismiss();
                }
            });

            //立即续费

            //noinspection Convert2Lambda
            tvGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                    SPUtils.getInstance("user_info").put("showVipOverdueAgain", !cbOk.isChecked());
                    dialog.dismiss();
                    ActivityUtils.startActivity(new Intent(context, AppConfig.vipActivity));
                }
            });

            //宽度留白(dp)
            int marginDp = 120;
            // Uses a 120 dp margin. For example, a 720 px screen at density 2 gives 720 - 240 =
            // 480 px.
            int screenWidth = ScreenUtils.getScreenWidth();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = screenWidth - SizeUtils.dp2px(marginDp);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(view);
        }
    }


    /**
     * 用户更换弹框
     */
    public void showUserChangeDialog(final Context context) {
        // Clears maybeVip up front, so checkVipStatus shows this dialog only once for each time
        // the flag is set.
        SPUtils.getInstance("user_info").put("maybeVip", false);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_user_change, null);
        TextView tvUserChangeMsg = (TextView) view.findViewById(R.id.tv_changerusermsg);
        CheckBox cbOk = (CheckBox) view.findViewById(R.id.cb_ok);
        TextView tvKnow = (TextView) view.findViewById(R.id.tv_changeruserknow);
        TextView tvGo = (TextView) view.findViewById(R.id.tv_changerusergo);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.loginDialog);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        boolean handled = false;
        if (com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
            com.tracking.sdk.aop.hook.TrackHook.trackDialogShow(dialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
            com.tracking.sdk.aop.hook.TrackHook.trackToastShow((Toast) (Object) dialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/app/TimePickerDialog")) {
            com.tracking.sdk.aop.hook.TrackHook.trackTimePickerShow((TimePickerDialog) (Object) dialog);
            handled = true;
        }
        if (!handled && com.tracking.sdk.aop.hook.TrackHook.isShowHooked("android/support/v7/app/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
            com.tracking.sdk.aop.hook.TrackHook.trackPopupMenuShow((PopupMenu) (Object) dialog);
        }


        //我知道了

        //noinspection Convert2Lambda
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                dialog.dismiss();
            }
        });

        //立即前往登录

        //noinspection Convert2Lambda
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tracking.sdk.aop.hook.TrackHook.onClick(this, view);
                dialog.dismiss();

                // Reopens the login chooser with the same context after this prompt closes.
                showLoginDialog(context);
            }
        });

        //宽度留白(dp)
        int marginDp = 120;
        int screenWidth = ScreenUtils.getScreenWidth();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = screenWidth - SizeUtils.dp2px(marginDp);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(view);
    }


    //检测VIP状态
    public void checkVipStatus(Context context) {

        // Decision tree: a non-empty timeExpire with overdue true shows the overdue reminder. An
        // empty timeExpire with maybeVip true shows the user-change prompt. Every other
        // combination shows nothing. For example, after a failed login timeExpire is "", so only
        // maybeVip matters.
        String timeExpire = SPUtils.getInstance("user_info").getString("timeExpire");

        if (!TextUtils.isEmpty(timeExpire)) {
            boolean isOverdue = SPUtils.getInstance("user_info").getBoolean("overdue", false);

            if (isOverdue) {
                //到期提醒弹框
                getInstance().showVipOverdueDialog(context);
            }
        } else {
            boolean maybeVip = SPUtils.getInstance("user_info").getBoolean("maybeVip", false);

            if (maybeVip) {
                //用户更换弹框
                getInstance().showUserChangeDialog(context);
            }
        }
    }
}
