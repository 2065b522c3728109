/*
 * Tests the discount recharge screen. chooseOffer() waits for the offers, picks the second one
 * (100.00 with 10.00 given) and opens the pay sheet with WeChat already selected. A WeChat payment
 * without a paid answer reports cancelled and leaves the screen and balance as they were. A paid
 * Alipay payment finishes the screen and, once settled, adds the offer and its bonus to the
 * balance.
 */
package com.valmero.bitmore.activities.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RechargeDiscountActivityTest extends MineTest {

    /** Opens the offers, chooses the second (100 yuan with 10 given) and opens the pay sheet. */
    private RechargeDiscountActivity chooseOffer() {
        logIn();
        final RechargeDiscountActivity recharge = Robolectric.buildActivity(RechargeDiscountActivity.class).setup().get();
        // The first offer is selected on load and shows ¥50.00, so waiting for that amount
        // confirms the offers arrived.
        waitFor("the offers", () -> "¥50.00".equals(text(recharge, R.id.pay_money_tv)));
        View second = row(recharge.findViewById(R.id.rv), 1);
        assertEquals("充值100.00返赠10.00元", text(second, R.id.tip_tv));
        second.findViewById(R.id.root_view).performClick();
        assertEquals("¥100.00", text(recharge, R.id.pay_money_tv));
        recharge.findViewById(R.id.to_pay_tv).performClick();
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.pay_view).getVisibility());
        // WeChat is selected by default, so pay_btn pays by WeChat unless another method is
        // clicked.
        assertTrue(recharge.findViewById(R.id.wx_tv).isSelected());
        return recharge;
    }

    @Test
    public void unpaidWechatRechargeKeepsTheScreenAndTheBalance() {
        RechargeDiscountActivity recharge = chooseOffer();
        // No paid answer was armed, so the WeChat answer handed back reports the payment
        // cancelled.
        recharge.findViewById(R.id.pay_btn).performClick();
        deliverWxAnswer();
        assertEquals("支付已取消", toast());
        assertFalse(recharge.isFinishing());
        assertEquals("88.00", account().get("user_money").getAsString());
    }

    @Test
    public void paidAlipayRechargeGrowsTheBalance() {
        final RechargeDiscountActivity recharge = chooseOffer();
        recharge.findViewById(R.id.ali_ll).performClick();
        PayTask.payNextPaid();
        recharge.findViewById(R.id.pay_btn).performClick();
        // The Alipay answer is awaited through the toast, while the WeChat answer is handed over
        // by deliverWxAnswer.
        waitFor("the paid answer", () -> "支付成功".equals(toast()));
        assertTrue(recharge.isFinishing());
        backend.settleLastPayment();
        // 88.00 plus the 100.00 paid plus the 10.00 given gives 198.00.
        assertEquals("198.00", account().get("user_money").getAsString());
    }
}
