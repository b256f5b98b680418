// Plain stand-in for the WeChat OpenSDK answer base com.tencent.mm.opensdk.modelbase.BaseResp:
// errCode (0 ok, -2 cancelled, -4 denied) and getType().
package com.tencent.mm.opensdk.modelbase;

/**
 * Unlike the OpenSDK class, this one has no errStr, transaction or openId field.
 */
public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
