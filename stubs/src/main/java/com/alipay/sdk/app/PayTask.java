/*
 * Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask), which no registry here
 * serves and which needs the Alipay app and Alipay's servers. A billing stand-in: every payment
 * answers as cancelled by the user, except the one payment after a test's own call to
 * payNextPaid(), which answers as paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays one order string.
 */
public class PayTask {

    private static final String STATUS_PAID = "9000";
    private static final String STATUS_CANCELLED = "6001";

    /** Set only by tests; consumed by the next payment. */
    private static volatile boolean nextPaid;

    /** @param activity the screen paying; the stand-in shows no payment screen over it */
    public PayTask(Activity activity) {
    }

    /** Test only: the next payment answers paid ("9000") instead of cancelled. */
    public static void payNextPaid() {
        nextPaid = true;
    }

    /**
     * Pays {@code orderInfo}. Blocks until the payment is over; call it off the main thread.
     *
     * @return resultStatus ("9000" paid, "6001" cancelled), result and memo
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? STATUS_PAID : STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", paid ? "支付成功" : "用户取消支付");
        return result;
    }
}
