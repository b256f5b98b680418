// Plain stand-in for the WeChat OpenSDK IWXAPI (obfuscated com.tencent.b.a.f.c_2 in the callers).
// The WeChat app can't run here; this plays the WeChat app of a user who approves: sendReq of an auth request answers,
// as WeChat does, by starting <package>.wxapi.WXEntryActivity with the answer in its intent (a code made from the
// request, the state echoed); handleIntent reads that answer back and gives it to the handler's onResp.
package com.tencent.b.a.f;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class c_2 {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    private static int requests;

    private final Context context;
    private final String appId;

    c_2(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** registerApp */
    public boolean a(String appId) {
        return true;
    }

    /** getWXAppSupportAPI: a WeChat version that supports auth (>= OPENID_SUPPORTED_SDK_INT 0x22000001) */
    public int b() {
        return 0x27000D00;
    }

    /** sendReq */
    public boolean a(com.tencent.b.a.b.a_2 req) {
        if (!(req instanceof com.tencent.b.a.d.c_2.a_2)) {
            return false;
        }
        com.tencent.b.a.d.c_2.a_2 auth = (com.tencent.b.a.d.c_2.a_2) req;
        // the user approves: WeChat hands back a one-time code for this app, scope and state
        String code = Integer.toHexString((appId + "|" + auth.c + "|" + auth.d).hashCode()) + "." + (++requests);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, com.tencent.b.a.d.c_2.TYPE);
        intent.putExtra(EXTRA_ERR_CODE, 0);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_STATE, auth.d);
        context.startActivity(intent);
        return true;
    }

    /** handleIntent */
    public boolean a(Intent intent, d_2 handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != com.tencent.b.a.d.c_2.TYPE) {
            return false;
        }
        com.tencent.b.a.d.c_2.b_2 resp = new com.tencent.b.a.d.c_2.b_2();
        resp.a = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        resp.e = intent.getStringExtra(EXTRA_CODE);
        resp.f = intent.getStringExtra(EXTRA_STATE);
        handler.a(resp);
        return true;
    }
}
