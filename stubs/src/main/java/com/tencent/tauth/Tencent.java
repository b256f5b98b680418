// Plain stand-in for the QQ Connect SDK entry (com.tencent.tauth.Tencent). The QQ app can't run here: login plays a QQ
// user who approves and answers the listener on the main thread with the JSON QQ gives (access_token, expires_in, openid),
// the openid made from the app id, the token from the openid and the time.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class Tencent {

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /**
     * Each call makes a new instance with its own token, whereas the SDK reuses one instance for
     * the same app id, so a token set on one instance is not seen by the next.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /**
     * The activity is never used here and no QQ screen or web page opens.
     */
    public int login(Activity activity, final String scope, final IUiListener listener) {
        final String openId = hex("qq-user|" + token.getAppId());
        final String accessToken = hex(openId + "|" + scope + "|" + System.nanoTime());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("openid", openId);
                    answer.put("access_token", accessToken);
                    answer.put("expires_in", 7776000);
                    answer.put("msg", "");
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    static String hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
