// Plain stand-in for the WeChat OpenSDK com.tencent.mm.opensdk.openapi.IWXAPI (an interface there; here the one
// class WXAPIFactory makes). The WeChat app can't run here; this plays the WeChat app of a user who approves: sendReq
// of an auth request answers, as WeChat does, by starting <package>.wxapi.WXEntryActivity with the answer in its
// intent (a code made from the request, the state echoed); handleIntent reads that answer back and gives it to the
// handler's onResp.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class IWXAPI {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static int requests;

    private final Context context;
    private final String appId;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * This stub always returns true and ignores appId, whereas the OpenSDK registers the app with
     * WeChat and returns false when that fails.
     */
    public boolean registerApp(String appId) {
        return true;
    }

    /** A WeChat version that supports auth (>= OPENID_SUPPORTED_SDK_INT 0x22000001). */
    public int getWXAppSupportAPI() {
        return 0x27000D00;
    }

    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendAuth.Req)) {
            return false;
        }
        SendAuth.Req auth = (SendAuth.Req) req;
        // the user approves: WeChat hands back a one-time code for this app, scope and state
        String code = Integer.toHexString((appId + "|" + auth.scope + "|" + auth.state).hashCode()) + "." + (++requests);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, SendAuth.TYPE);
        intent.putExtra(EXTRA_ERR_CODE, 0);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_STATE, auth.state);
        context.startActivity(intent);
        return true;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}
