// Plain stand-in for the WeChat OpenSDK com.tencent.mm.opensdk.openapi.WXAPIFactory.
// WeChat can't run here: the API it makes plays the WeChat app of a user who approves (see IWXAPI).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /**
     * The checkSignature flag is ignored here, whereas the OpenSDK checks the WeChat app's
     * signature when it is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context, appId);
    }
}
