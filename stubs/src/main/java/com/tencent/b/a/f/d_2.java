// Plain stand-in for the WeChat OpenSDK IWXAPIEventHandler (obfuscated com.tencent.b.a.f.d_2 in the callers).
package com.tencent.b.a.f;

public interface d_2 {

    /** onReq */
    void a(com.tencent.b.a.b.a_2 req);

    /** onResp */
    void a(com.tencent.b.a.b.b_2 resp);
}
