/*
 * Receives WeChat Open SDK callbacks and, for a successful auth response, runs a three-step login
 * chain. The auth code is exchanged for an access token and openid, those fetch the user profile,
 * and the profile's unionid and nickname are posted to the app's own login endpoint. Each step is
 * an RxJava request moved from IO to the main thread, and each starts the next only from its
 * onNext, so the steps always run in that order. All three share one progressDialog, opened when
 * the token request subscribes and dismissed by whichever step ends the chain. Every terminal
 * branch shows a toast and finishes the activity, and a successful login saves the session to the
 * user_info preferences and posts an EventBus event.
 */
package com.mellario.videocutter.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.Observer;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cysano.http.ApiUtils;
import com.cysano.http.ApiClient;
import com.cysano.http.RxSchedulers;
import com.cysano.login.dialog.LoginDialogUtils;
import com.cysano.paycommon.PayConstants;
import com.cysano.paycommon.api.ApiService;
import com.cysano.paycommon.bean.LoginBean;
import com.cysano.paycommon.bean.WxLoginBean;
import com.cysano.paycommon.bean.WxUserinfoBean;
import com.cysano.paycommon.payUtils.channel.ChannelPayUtils;
import com.cysano.xiaomiad.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate with appId; onNewIntent calls it too, so it must exist before a new
     * intent is handled.
     */
    private IWXAPI wxApi;
    private BaseResp pendingResp = null;

    /**
     * Sent URL-encoded as the appid value of the token exchange, and also used to create the
     * WeChat API handler.
     */
    private String appId = PayConstants.wxAppId;
    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
    private String appSecret = PayConstants.wxAppSecret;
    /**
     * Shared by all three request steps but assigned only in the token request's onSubscribe, so
     * every later dismissal is null-checked.
     */
    private ProgressDialog progressDialog;

    /**
     * code换取授权access_token
     */
    private void requestAccessToken(String code) {
        /**
         * https://api.weixin.qq.com/sns/oauth2/access_token?
         * appid=APPID
         * &secret=SECRET
         * &code=CODE&grant_type=authorization_code
         */
        ApiService apiService = ApiClient.getInstance().create(ApiService.class, "https://api.weixin.qq.com");
        // Step one: the auth code from onResp is exchanged for a token, with every argument passed
        // through urlEncode first.
        apiService.getAccessToken(urlEncode(appId), urlEncode(appSecret), urlEncode(code), "authorization_code")
                .compose(RxSchedulers.<WxLoginBean>ioToMain()).subscribe(new Observer<WxLoginBean>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                Log.i("http", "onSubscribe");
                // The dialog cannot be cancelled (last argument false) and stays up across the
                // user-info and login steps until a terminal branch dismisses it.
                progressDialog = ProgressDialog.show(WXEntryActivity.this, getString(R.string.hint), getString(com.lixiangdonewg.viewcutter.R.string.dialog1), false);
            }

            @Override
            public void onNext(WxLoginBean wxLoginBean) {
                // An empty errmsg is the success test; a null bean or any errmsg text ends the
                // chain here with the dialog closed.
                if (wxLoginBean != null && TextUtils.isEmpty(wxLoginBean.getErrmsg())) {
                    String accessToken = wxLoginBean.getAccess_token();
                    String openId = wxLoginBean.getOpenid();
                    // The chain continues without dismissing the dialog.
                    requestUserInfo(accessToken, openId);
                } else {
                    //微信授权请求失败
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showShort("授权请求失败！");
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.i("onError", "onError:" + e);
                ToastUtils.showShort("授权发生错误！");
                finish();
            }

            @Override
            public void onComplete() {
                Log.i("http", "onComplete");
            }
        });
    }


    /**
     * 获取用户个人信息
     * <p>
     * access_token 接口调用凭证
     * <p>
     * openid 普通用户的标识
     */
    private void requestUserInfo(String accessToken, String openId) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class, "https://api.weixin.qq.com");
        // Step two: the token and openid from step one fetch the WeChat profile; this subscriber
        // opens no dialog of its own.
        apiService.getUserInfo(urlEncode(accessToken), urlEncode(openId)).compose(RxSchedulers.<WxUserinfoBean>ioToMain()).
                subscribe(new Observer<WxUserinfoBean>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        Log.i("http", "onSubscribe");
                    }

                    @Override
                    public void onNext(WxUserinfoBean userInfoBean) {
                        if (userInfoBean != null && TextUtils.isEmpty(userInfoBean.getErrmsg())) {
                            String userName = userInfoBean.getNickname();
                            String unionid = userInfoBean.getUnionid();
                            // Login needs a non-empty unionid, so a profile without one ends the
                            // chain even when errmsg is empty; the nickname may be empty.
                            if (!TextUtils.isEmpty(unionid)) {
                                loginToServer(userName, unionid);
                            } else {
                                //获取用户信息请求失败
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                ToastUtils.showShort("获取用户信息请求失败！");
                                finish();
                            }
                        } else {
                            //微信授权请求失败
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.showShort("授权请求失败！");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showShort("授权发生错误！");
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        Log.i("http", "onComplete");
                    }
                });
    }


    /**
     * 字符URL编码
     */
    private String urlEncode(String text) {
        // Uses UTF-8 form encoding, so a space becomes a plus sign; for example "a b&c" becomes
        // "a+b%26c". If encoding throws, the input is returned unchanged.
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    // 请求服务器登陆
    private void loginToServer(final String userName, String unionId) {
        String packageName = com.blankj.utilcode.util.AppUtils.getAppPackageName();
        // With no network the login request is skipped and the chain ends here, closing the dialog
        // left open since the token step.
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showShort(getResources().getString(com.lixiangdonewg.viewcutter.R.string.toast6));
            finish();
        } else {
            String noncestr = ApiUtils.getNonceStr();
            String timestamp = String.valueOf(ApiUtils.getTimestamp());
            // The stored deadtime is mapped to vipDate: the value 永久 becomes a fixed far-future
            // timestamp, "0" becomes an empty string, and anything else, including the empty
            // default, passes through unchanged.
            String timeExpire = SPUtils.getInstance("user_info").getString("deadtime", "");
            String deadtime;
            if (TextUtils.equals(timeExpire, "永久")) {
                deadtime = "2099-01-01 00:00:00";
            } else if(TextUtils.equals(timeExpire, "0")){
                deadtime = "";
            }else {
                deadtime = timeExpire;
            }
            // Only noncestr and timestamp go into the signature. The TreeMap keeps keys sorted so
            // createSign sees them in a stable order, while the remaining fields are added only to
            // the request body.
            SortedMap<Object, Object> parameters = new TreeMap<>();
            parameters.put("noncestr", noncestr);
            parameters.put("timestamp", timestamp);
            String sign = ApiUtils.createSign(PayConstants.signKey, parameters);
            Map<String, String> map = new HashMap<>();
            map.put("noncestr", noncestr);
            map.put("timestamp", timestamp);
            map.put("sign", sign);
            // The WeChat unionid, not the openid from step one, is sent under the openId key.
            map.put("openId", unionId);
            map.put("loginPlatform", "WX");
            map.put("packageName", packageName);
            map.put("vipDate", deadtime);
            ApiService apiService = ApiClient.getInstance().create(ApiService.class, ApiUtils.baseUrl);
            // The map is serialized to JSON and posted as the request body to ApiUtils.baseUrl.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ApiUtils.toJson(map));
            apiService.login(body).compose(RxSchedulers.<LoginBean>ioToMain()).subscribe(new Observer<LoginBean>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    Log.i("http", "onSubscribe");
                    // Any open login dialog is closed as soon as the login request starts.
                    if (LoginDialogUtils.isShowing()) {
                        LoginDialogUtils.dismiss();
                    }
                }

                @Override
                public void onNext(LoginBean loginBean) {
                    Log.i("http", "onNext");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // On success the server data fills the user_info preferences and the string
                    // "WX" is posted on the default EventBus. overdue is written only when
                    // timeExpire is non-empty, while timeExpire itself is always written, even
                    // when empty.
                    if (loginBean.isSucc()) {
                        String timeExpire = loginBean.getData().getTimeExpire();
                        if (!TextUtils.isEmpty(timeExpire)) {
                            boolean overdue = loginBean.getData().isOverdue();
                            SPUtils.getInstance("user_info").put("overdue", overdue);
                        }
                        boolean isR = loginBean.getData().isIsR();
                        SPUtils.getInstance("user_info").put("timeExpire", timeExpire);
                        SPUtils.getInstance("user_info").put("isR", isR);
                        SPUtils.getInstance("user_info").put("accessToken", loginBean.getData().getAccessToken());
                        // The keys cross between branches: on success userId holds the unionid and
                        // openId holds the server's userId, while on failure userId is cleared and
                        // openId holds the unionid.
                        SPUtils.getInstance("user_info").put("userId", unionId);
                        SPUtils.getInstance("user_info").put("isLogin", true);
                        SPUtils.getInstance("user_info").put("nickName", userName);
                        SPUtils.getInstance("user_info").put("loginPlatform", "WX");
                        SPUtils.getInstance("user_info").put("openId", loginBean.getData().getUserId());
                        // The channel login hook runs only when the pay channel reports itself
                        // enabled for this activity.
                        if (PayConstants.payChannel.isEnabled(WXEntryActivity.this)) {
                            ChannelPayUtils.instance.onLogin(WXEntryActivity.this);
                        }
                        //登录成功
                        org.greenrobot.eventbus.EventBus.getDefault().post("WX");
                    } else {
                        //登录失败
                        SPUtils.getInstance("user_info").put("timeExpire", "");
                        SPUtils.getInstance("user_info").put("isR", false);
                        SPUtils.getInstance("user_info").put("accessToken", "");
                        SPUtils.getInstance("user_info").put("userId", "");
                        SPUtils.getInstance("user_info").put("isLogin", false);
                        SPUtils.getInstance("user_info").put("openId", unionId);
                    }
                    // The server's message is shown for both success and failure before the
                    // activity closes.
                    ToastUtils.showShort(loginBean.getMsg());
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    Log.i("http", "onError:" + e);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showShort(getResources().getString(com.lixiangdonewg.viewcutter.R.string.toast9));
                    finish();
                }

                @Override
                public void onComplete() {
                    Log.i("http", "onComplete");
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 创建微信接口并处理启动的 Intent
         */
        super.onCreate(savedInstanceState);
        // The handler must exist before handleIntent, which routes the launching intent to onReq
        // or onResp on this activity.
        wxApi = WXAPIFactory.createWXAPI(this, appId, false);
        wxApi.handleIntent(getIntent(), this);
        Log.i("wx", "come");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        /**
         * 调用微信之后返回的结果
         */
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent keeps getIntent current, and an intent the SDK does not handle closes the
        // activity.
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        /**
         * 微信发送请求到第三方应用时，会回调到该方法
         */
    }

    @Override
    public void onResp(BaseResp resp) {
        /**
         * 从微信发送到第三方应用，异步响应
         */
        // 19：小程序启动的返回
        if(resp.getType() == 19){
            // For a mini-program launch response only errCode and extMsg are logged. Control still
            // reaches the errCode switch below, where a code of 0 finishes the activity because
            // such a response is not a SendAuth.Resp.
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp)resp;
            String extraData =launchMiniProResp.extMsg;
            Log.i("wx", "小程序 OK！"+launchMiniProResp.errCode+extraData);
        }
        // Only code 0 from an auth response starts the login chain and keeps the activity open;
        // every other outcome shows a long toast and finishes immediately.
        switch (resp.errCode) {
            /**
             * 0：成功；-2：用户取消；-4：授权被拒绝
             */
            case 0:
                // A success that is not an auth response carries no code to exchange, so the
                // activity just closes.
                if (!(resp instanceof SendAuth.Resp)) {
                    finish();
                    break;
                }
                String code = ((SendAuth.Resp) resp).code;
                /**
                 * 用 code 换取 access_token
                 */
                requestAccessToken(code);
                break;
            case -4:
                Toast.makeText(this, "微信授权被拒绝", Toast.LENGTH_LONG).show();
                finish();
                break;
            case -2:
                Toast.makeText(this, "微信授权取消", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                Toast.makeText(this, "发送返回", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }
}
