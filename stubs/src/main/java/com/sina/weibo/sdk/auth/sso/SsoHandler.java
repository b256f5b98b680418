// Plain stand-in for the Sina Weibo SDK SSO login (com.sina.weibo.sdk.auth.sso.SsoHandler). The Weibo app can't run
// here: authorize plays a Weibo user who approves and answers onSuccess on the main thread with a token and a uid, the
// uid made from the installed app key, the token from the uid and the time; without WbSdk.install it answers onFailure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    /**
     * The activity is ignored here, whereas the SDK's handler starts the Weibo app or its web
     * login from it.
     */
    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final AuthInfo info = WbSdk.getAuthInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    listener.onFailure(new WbConnectErrorMessage("21301", "auth faild: WbSdk not installed"));
                    return;
                }
                String uid = String.valueOf(5000000000L + ((("wb-user|" + info.getAppKey()).hashCode() & 0x7fffffffL) % 1000000000L));
                String token = "2.00" + Long.toHexString(((uid + "|" + info.getScope()).hashCode() & 0xffffffffL))
                        + Long.toHexString(System.nanoTime());
                listener.onSuccess(new Oauth2AccessToken(token, uid, System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
            }
        });
    }
}
