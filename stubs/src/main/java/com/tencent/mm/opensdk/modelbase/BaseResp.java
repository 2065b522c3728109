/*
 * Stand-in for the WeChat open SDK's response base (com.tencent.mm.opensdk.modelbase.BaseResp),
 * which no registry here serves.
 */
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's answer to a request.
 */
public abstract class BaseResp {

    /** 0 done, -1 failed, -2 cancelled by the user. */
    public int errCode;
    /** Why it failed, when WeChat says. */
    public String errStr;

    /** One of ConstantsAPI's command types: the type of the request answered. */
    public abstract int getType();
}
