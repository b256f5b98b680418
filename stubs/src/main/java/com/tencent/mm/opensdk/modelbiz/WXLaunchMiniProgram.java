// Plain stand-in for the WeChat OpenSDK com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram:
// only its Resp (type 19, extMsg). Nothing here launches a mini program.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXLaunchMiniProgram {

    public static class Resp extends BaseResp {
        public String extMsg;

        @Override
        public int getType() {
            return 19;
        }
    }
}
