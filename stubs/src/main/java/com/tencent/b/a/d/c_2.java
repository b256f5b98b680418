// Plain stand-in for the WeChat OpenSDK SendAuth (obfuscated com.tencent.b.a.d.c_2 in the callers):
// a_2 = SendAuth.Req (c = scope, d = state), b_2 = SendAuth.Resp (e = code, f = state).
package com.tencent.b.a.d;

public final class c_2 {

    /** ConstantsAPI.COMMAND_SENDAUTH */
    public static final int TYPE = 1;

    public static class a_2 extends com.tencent.b.a.b.a_2 {
        /** scope */
        public String c;
        /** state */
        public String d;
    }

    public static class b_2 extends com.tencent.b.a.b.b_2 {
        /** code */
        public String e;
        /** state */
        public String f;

        @Override
        public int a() {
            return TYPE;
        }
    }
}
