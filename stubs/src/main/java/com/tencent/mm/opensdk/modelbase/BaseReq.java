// Plain stand-in for the WeChat OpenSDK request base com.tencent.mm.opensdk.modelbase.BaseReq.
package com.tencent.mm.opensdk.modelbase;

/**
 * Empty in this stub, whereas the OpenSDK class has transaction and openId fields and an abstract
 * getType.
 */
public abstract class BaseReq {
}
