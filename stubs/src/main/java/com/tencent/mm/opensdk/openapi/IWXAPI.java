/*
 * Stand-in for the WeChat open SDK's entry point (com.tencent.mm.opensdk.openapi.IWXAPI), which no
 * registry here serves. Made by WXAPIFactory.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Talks to WeChat for the app.
 */
public interface IWXAPI {

    /** Registers the app's WeChat app id. */
    boolean registerApp(String appId);

    /**
     * Sends a request. The answer comes later to the app's {@code wxapi.WXPayEntryActivity}.
     *
     * @return whether the request was handed on
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer out of the Intent that started the entry activity and hands it to
     * {@code handler}.
     *
     * @return false when the Intent holds no answer
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
