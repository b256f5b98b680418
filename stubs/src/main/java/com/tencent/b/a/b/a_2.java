// Plain stand-in for the WeChat OpenSDK BaseReq (obfuscated com.tencent.b.a.b.a_2 in the callers).
package com.tencent.b.a.b;

public abstract class a_2 {
}
