/*
 * Runs an Alipay payment on a new background thread and hands the SDK's result map back through
 * the caller's Handler, as a message with what set to MSG_PAY.
 */
package com.valmero.bitmore.utils.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayHelper {

    public static final int MSG_PAY = 1;

    public AlipayHelper() {

    }

    /**
     * Each call starts its own thread for the payment call. The result is delivered on whichever
     * Looper the Handler is bound to, so the caller picks the thread that reads it.
     */
    public static void pay(final Activity activity, final String orderInfo, final Handler handler) {
        Log.e("Alipay->", orderInfo + "aaa");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = MSG_PAY;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
