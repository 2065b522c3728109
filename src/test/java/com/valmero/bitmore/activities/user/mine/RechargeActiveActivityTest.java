/*
 * Tests the activity recharge screen. It loads two offers, the first showing ¥100.00. Paying is
 * refused until the agreement is ticked, and the agreement link opens a web view of an asset page.
 * A ticked, paid WeChat recharge finishes the screen, and once settled raises the balance. When
 * loading fails, the screen reports the network error, refuses to pay, and loads the offers on a
 * later pull-to-refresh.
 */
package com.valmero.bitmore.activities.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valmero.bitmore.MyWebViewActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class RechargeActiveActivityTest extends MineTest {

    @Test
    public void paysAnOfferOnceTheAgreementIsTicked() {
        logIn();
        final RechargeActiveActivity recharge = Robolectric.buildActivity(RechargeActiveActivity.class).setup().get();
        waitFor("the offers", () -> "¥100.00".equals(text(recharge, R.id.pay_money_tv)));
        assertEquals(2, ((RecyclerView) recharge.findViewById(R.id.rv)).getAdapter().getItemCount());

        recharge.findViewById(R.id.to_pay_tv).performClick();
        // Without the tick, the toast asks for the agreement and the pay sheet stays hidden.
        assertEquals("请勾选同意示例充值服务协议", toast());
        assertEquals(View.GONE, recharge.findViewById(R.id.pay_view).getVisibility());
        clickText(recharge, "《示例充值服务协议》");
        Intent terms = shadowOf(recharge).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("file:///android_asset/会员充值协议书.htm", terms.getStringExtra("url"));

        recharge.findViewById(R.id.checked_iv).performClick();
        recharge.findViewById(R.id.to_pay_tv).performClick();
        // Arms the WeChat answer as paid. deliverWxAnswer hands it back after pay_btn is clicked.
        WXAPIFactory.payNextPaid();
        recharge.findViewById(R.id.pay_btn).performClick();
        deliverWxAnswer();
        assertEquals("支付成功", toast());
        assertTrue(recharge.isFinishing());
        backend.settleLastPayment();
        // 88.00 before plus the 100.00 offer gives 188.00 after settlement.
        assertEquals("188.00", account().get("user_money").getAsString());
    }

    @Test
    public void offersThatFailToLoadSaySoAndLoadOnTheNextPull() {
        logIn();
        // The backend is stopped before the screen loads. settle() lets the failure toast appear.
        backend.stop();
        final RechargeActiveActivity recharge = Robolectric.buildActivity(RechargeActiveActivity.class).setup().get();
        settle();
        assertEquals("网络连接失败，请检查网络", toast());
        // Even with the agreement ticked, paying is refused because no offer loaded, and the pay
        // sheet stays hidden.
        recharge.findViewById(R.id.checked_iv).performClick();
        recharge.findViewById(R.id.to_pay_tv).performClick();
        assertEquals("暂无充值活动", toast());
        assertEquals(View.GONE, recharge.findViewById(R.id.pay_view).getVisibility());

        // Restarts the backend and logs in again before the refresh, whose offers then show.
        startBackend();
        logIn();
        ((BGARefreshLayout) recharge.findViewById(R.id.srlayout)).beginRefreshing();
        waitFor("the offers", () -> "¥100.00".equals(text(recharge, R.id.pay_money_tv)));
    }
}
