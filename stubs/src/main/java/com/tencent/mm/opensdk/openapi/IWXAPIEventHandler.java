/*
 * Stand-in for the WeChat open SDK's callback (com.tencent.mm.opensdk.openapi.IWXAPIEventHandler),
 * which no registry here serves.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives what {@link IWXAPI#handleIntent} reads from WeChat's Intent.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
