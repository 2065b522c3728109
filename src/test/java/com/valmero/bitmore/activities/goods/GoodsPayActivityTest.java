/*
 * Drives a goods checkout from the choice on the main screen's goods tab through a WeChat payment,
 * after the test has logged in. chooseTwoAndOne taps the add buttons on the goods list and returns
 * the intent that list starts, and the test builds the checkout from that intent so it gets the
 * same extras. The test then checks the address, the rows and the split between wallet and amount
 * due. After paying, it reads back from backend the payment, the account balance and the stock,
 * and hands WeChat's answer to the pay-entry screen, which closes the checkout.
 */
package com.valmero.bitmore.activities.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.fragments.main.PickUpNewFragment;
import com.wmore.app.R;
import com.wmore.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The goods checkout, opened from the goods tab with the chosen goods. */
public class GoodsPayActivityTest extends AppTest {

    @Test
    public void checkoutShowsTheOrderAndPaysByWechat() {
        logIn();
        GoodsPayActivity checkout = Robolectric.buildActivity(GoodsPayActivity.class, chooseTwoAndOne()).setup().get();
        // The account loads asynchronously, so the test waits for the address before reading any
        // other field.
        waitFor("the account", () -> !text(checkout.findViewById(android.R.id.content), R.id.address_tv).isEmpty());
        View screen = checkout.findViewById(android.R.id.content);
        assertEquals("上海市黄浦区南京东路100号", text(screen, R.id.address_tv));
        ViewGroup rows = checkout.findViewById(R.id.goods_ll);
        // Three taps make two rows because the goods tapped twice shows as a single row with a
        // count of 2.
        assertEquals(2, rows.getChildCount());
        assertEquals("车载香薰X2件", text(rows.getChildAt(0), R.id.name_tv));
        assertEquals("78.00元", text(rows.getChildAt(0), R.id.price_tv));
        // The first row costs 78.00 for two units, which leaves 25.00 of the 103.00 total for the
        // single second goods. Of the total, 25.75 comes from the wallet, and 103.00 − 25.75 =
        // 77.25 is still due.
        assertEquals("103.00元", text(screen, R.id.all_price_tv));
        assertEquals("25.75元", text(screen, R.id.wallet_price_tv));
        assertEquals("77.25元", text(screen, R.id.pay_money_tv));

        // The pay button opens the pay_view sheet with WeChat already selected, so no method is
        // tapped.
        checkout.findViewById(R.id.to_pay_tv).performClick();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.pay_view).getVisibility());
        assertTrue(checkout.findViewById(R.id.wx_tv).isSelected());
        // This must be set before pay_btn is clicked, because that click sends the payment
        // request.
        WXAPIFactory.payNextPaid();
        checkout.findViewById(R.id.pay_btn).performClick();
        Intent answer = waitForStarted(WXPayEntryActivity.class);
        // WeChat is asked for what is due; the wallet's share goes when the payment settles.
        assertEquals("77.25", backend.payment(backend.settleLastPayment()).get("amount").getAsString());
        // The balance is read after settleLastPayment, because the wallet's share is taken only
        // when the payment settles.
        assertEquals("62.25", account().get("user_money").getAsString());
        // Building the pay-entry screen from the intent WeChat was started with hands it the
        // answer. idle then lets the result reach the checkout, which shows its toast and
        // finishes.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());
        // The stock is read back from backend after the two units of the first goods were bought.
        assertEquals(18, backend.goods().get(0).getAsJsonObject().get("stock").getAsInt());
    }

    /** Chooses two of the first goods and one of the second on the goods tab and taps pay. */
    private Intent chooseTwoAndOne() {
        // This builds its own main screen and switches to the goods tab. idle lets the fragment
        // switch run before the fragment is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_car_rbtn).performClick();
        idle();
        Fragment goodsTab = fragment(main, PickUpNewFragment.class);
        // userInfo is checked by reflection because the tab keeps the account in that field, and
        // the checkout needs its delivery address.
        RecyclerView list = goodsTab.getView().findViewById(R.id.rv);
        // The account (for its delivery address) loads beside the goods.
        waitFor("the goods and the account", () -> list.getAdapter().getItemCount() == 3
                && ReflectionHelpers.getField(goodsTab, "userInfo") != null);
        // Positions 0, 0 and 1 give two taps on the first row's add button and one tap on the
        // second row's.
        for (int position : new int[]{0, 0, 1}) {
            // The list is measured and laid out before each tap. Without a layout pass the
            // RecyclerView has no child views, so findViewByPosition would return null. The pass
            // is repeated because a tap can rebind the rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            list.getLayoutManager().findViewByPosition(position).findViewById(R.id.add_iv).performClick();
        }
        // The goods tab's pay button starts the checkout.
        goodsTab.getView().findViewById(R.id.to_pay_tv).performClick();
        // The intent the main screen started for the checkout.
        return shadowOf(main).getNextStartedActivity();
    }
}
