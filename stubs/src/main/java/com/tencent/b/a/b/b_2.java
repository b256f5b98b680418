// Plain stand-in for the WeChat OpenSDK BaseResp (obfuscated com.tencent.b.a.b.b_2 in the callers):
// field a = errCode (0 ok, -2 cancelled, -4 denied), a() = getType.
package com.tencent.b.a.b;

public abstract class b_2 {

    /** errCode */
    public int a;

    /** getType */
    public abstract int a();
}
