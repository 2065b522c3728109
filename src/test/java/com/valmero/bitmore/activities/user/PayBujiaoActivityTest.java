/*
 * Checks the back-payment screen in four cases: an owed amount paid with Alipay for the default
 * car, a session the server has expired, a user with no car, and a user with no default car on
 * file. Each test first logs in or stores a user, opens the screen, and waits on the plate in tv1
 * or on backend's call count, because the default car loads asynchronously. The tests that pay
 * follow the same steps: enter the amount in money_et, tap pay_tv to show the pay_view sheet,
 * optionally pick a method, then tap pay_btn.
 */
package com.valmero.bitmore.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PayBujiaoActivityTest extends AppTest {

    @Test
    public void owedFeeOfTheDefaultCarIsPaidWithAlipay() {
        PayBujiaoActivity pay = openBackPayment();
        ((EditText) pay.findViewById(R.id.money_et)).setText("25.50");
        // pay_tv only opens the sheet of payment methods; nothing is sent yet.
        pay.findViewById(R.id.pay_tv).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_view).getVisibility());
        // Picks Alipay in the sheet, which marks ali_tv as selected.
        pay.findViewById(R.id.ali_ll).performClick();
        assertTrue(pay.findViewById(R.id.ali_tv).isSelected());

        // This must be set before pay_btn is clicked, since that click starts the Alipay payment.
        PayTask.payNextPaid();
        pay.findViewById(R.id.pay_btn).performClick();
        // Alipay answers asynchronously, and the screen finishes once it has.
        waitFor("Alipay's answer", pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A non-null result means backend holds a recorded payment still waiting for the provider.
        assertNotNull("the back payment waits for the provider", backend.settleLastPayment());
    }

    @Test
    public void paymentRefusedByTheBackendShowsItsMessage() {
        logIn();
        // Opened directly from an intent rather than through the mine tab.
        PayBujiaoActivity pay = Robolectric.buildActivity(PayBujiaoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayBujiaoActivity.class)).setup().get();
        waitFor("the default car", () -> "沪A12345".equals(((TextView) pay.findViewById(R.id.tv1)).getText().toString()));
        // The session has run out on the server since the screen opened.
        UserStore.saveUserInfo(JsonUtils.fromJson("{\"token\":\"expired\",\"is_reg\":2}", UserInfo.class));
        ((EditText) pay.findViewById(R.id.money_et)).setText("10");
        pay.findViewById(R.id.pay_tv).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        waitFor("the refusal", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The first activity started is the log-in screen.
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Nothing else was started after it, so no payment app was opened.
        assertNull("no payment request", shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void userWithoutACarIsToldToAddOneInsteadOfPaying() {
        // A second number is logged in on backend and saved straight into the store; the test
        // expects it to have no car.
        UserStore.saveUserInfo(JsonUtils.fromJson(backend.logIn("13900000002"), UserInfo.class));
        PayBujiaoActivity pay = Robolectric.buildActivity(PayBujiaoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayBujiaoActivity.class)).setup().get();
        // settle lets the car lookup finish, so the refusal below comes from its result.
        settle();
        ((EditText) pay.findViewById(R.id.money_et)).setText("10");
        pay.findViewById(R.id.pay_tv).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        assertEquals("请先添加车辆信息", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void noDefaultCarOnFileLeavesThePlateBlank() {
        logIn();
        // Makes backend answer the default-car request with an empty response.
        backend.answerEmpty("app/autos/userDefaults");
        PayBujiaoActivity pay = Robolectric.buildActivity(PayBujiaoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayBujiaoActivity.class)).setup().get();
        // The test waits for the request, then settles so the empty answer has been handled before
        // tv1 is read.
        waitFor("the default car", () -> backend.calls("app/autos/userDefaults") > 0);
        settle();
        assertEquals("", ((TextView) pay.findViewById(R.id.tv1)).getText().toString());
    }

    /** Mine's back-payment entry; the screen shows the plate of the default car. */
    private PayBujiaoActivity openBackPayment() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine_rbtn).performClick();
        idle();
        // The back-payment entry on the mine tab starts the screen, which is built from that
        // started intent.
        main.findViewById(R.id.mine_bu1).performClick();
        PayBujiaoActivity pay = Robolectric.buildActivity(PayBujiaoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("the default car", () -> "沪A12345".equals(((TextView) pay.findViewById(R.id.tv1)).getText().toString()));
        return pay;
    }
}
