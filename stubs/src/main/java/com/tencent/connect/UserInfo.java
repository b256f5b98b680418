// Plain stand-in for the QQ Connect SDK user-info API (com.tencent.connect.UserInfo). QQ's server can't be reached:
// getUserInfo answers the listener on the main thread with the user-info JSON for the token's openid (ret 0, nickname).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid", null));
                    return;
                }
                String openId = token.getOpenId();
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("msg", "");
                    answer.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
                    answer.put("gender", "");
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                    return;
                }
                listener.onComplete(answer);
            }
        });
    }
}
