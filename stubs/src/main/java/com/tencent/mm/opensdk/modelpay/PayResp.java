/*
 * Stand-in for the WeChat open SDK's payment response (com.tencent.mm.opensdk.modelpay.PayResp),
 * which no registry here serves.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's answer to a {@link PayReq}.
 */
public class PayResp extends BaseResp {

    /** The prepay id of the request answered. */
    public String prepayId;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
