/*
 * Stand-in for the WeChat open SDK's request base (com.tencent.mm.opensdk.modelbase.BaseReq), which
 * no registry here serves.
 */
package com.tencent.mm.opensdk.modelbase;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {

    /** One of ConstantsAPI's command types. */
    public abstract int getType();
}
