/*
 * Stand-in for the WeChat open SDK's factory (com.tencent.mm.opensdk.openapi.WXAPIFactory), which no
 * registry here serves and whose payments need the WeChat app and WeChat's servers. A billing
 * stand-in: a payment request is answered at once, as cancelled by the user (errCode -2), except
 * the one payment after a test's own call to payNextPaid(), which is answered as paid (errCode 0).
 * The answer goes, as WeChat's would, to the activity <app package>.wxapi.WXPayEntryActivity.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Makes the app's {@link IWXAPI}.
 */
public final class WXAPIFactory {

    private static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final String EXTRA_ERR_STR = "wxapi_err_str";
    private static final String EXTRA_PREPAY_ID = "wxapi_prepay_id";

    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;

    /** Set only by tests; consumed by the next payment. */
    private static volatile boolean nextPaid;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    /** Test only: the next payment is answered as paid (errCode 0) instead of cancelled. */
    public static void payNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    private static final class Api implements IWXAPI {

        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        /** Any app id is accepted; there is no WeChat account to check it against. */
        @Override
        public boolean registerApp(String appId) {
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            boolean paid = takePaid();
            String packageName = context.getPackageName();
            Intent answer = new Intent();
            answer.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            answer.putExtra(EXTRA_COMMAND_TYPE, req.getType());
            answer.putExtra(EXTRA_ERR_CODE, paid ? ERR_OK : ERR_USER_CANCEL);
            answer.putExtra(EXTRA_ERR_STR, paid ? null : "用户取消支付");
            answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(answer);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null
                    || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
