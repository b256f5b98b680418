// Plain stand-in for the WeChat OpenSDK com.tencent.mm.opensdk.modelmsg.SendAuth:
// Req (scope, state) and Resp (code, state).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    /** ConstantsAPI.COMMAND_SENDAUTH */
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * This answer lacks the lang and country fields of the OpenSDK's SendAuth.Resp.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
