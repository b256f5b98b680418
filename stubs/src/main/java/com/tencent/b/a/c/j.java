// Plain stand-in for the WeChat OpenSDK WXLaunchMiniProgram (obfuscated com.tencent.b.a.c.j in the callers):
// b_2 = its Resp (type 19, e = extMsg). Nothing here launches a mini program.
package com.tencent.b.a.c;

public final class j {

    public static class b_2 extends com.tencent.b.a.b.b_2 {
        /** extMsg */
        public String e;

        @Override
        public int a() {
            return 19;
        }
    }
}
