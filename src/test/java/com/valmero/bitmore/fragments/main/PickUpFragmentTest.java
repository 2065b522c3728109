/*
 * Tests the pick-up tab of the main screen against the backend field inherited from AppTest. Each
 * test logs in and seeds an order, and sometimes a balance, a car or a payment outcome, through
 * backend. It then opens the tab with openTab and drives the tab's views by clicks. Robolectric
 * hands out each started intent only once, so startedNow collects them into started, where
 * awaitStarted and startedIntent look them up by class. backend.settleLastPayment settles WeChat
 * and Alipay payments, and deliverWechatAnswer builds the WeChat result screen by hand.
 */
package com.valmero.bitmore.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.PickUpOutActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.wmore.app.R;
import com.wmore.app.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The pick-up tab of MainActivity: the order, paying the parking fee, buying goods with it. */
public class PickUpFragmentTest extends AppTest {
    /** A plain robot spot at a lot where the seed car pays 8.00 an hour. */
    private static final int SPOT = 301;

    /**
     * Set by openTab; startedNow reads the screens this activity launched.
     */
    private MainActivity main;
    private View tab;
    /**
     * Every intent drained from main so far, in start order; JUnit makes a fresh instance per
     * test, so it never carries over between tests.
     */
    private final List<Intent> started = new ArrayList<>();

    @Test
    public void tabShowsOrderBalanceAndGoodsInTwoColumns() {
        logIn();
        // Order status 4 with pay status 0 is an order waiting for its fee, which the header row
        // shows as 8.00 for the seed car at SPOT.
        backend.addOrder(PHONE, SPOT, 4, 0);
        openTab();
        View header = row(0);
        assertEquals("沪A12345", text(header, R.id.parking_tv1));
        assertEquals("8.00", text(header, R.id.need_pay));
        assertEquals("88.00", text(tab, R.id.my_money_tv));
        RecyclerView list = tab.findViewById(R.id.rv);
        // One header row plus three goods: the order takes position 0, so the goods start at row
        // 1.
        assertEquals(4, list.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // Span 2 gives the order header the full width, while each goods row takes one of two
        // columns.
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals("车载香薰", text(row(1), R.id.name_tv));
        assertEquals("矿泉水(箱)", text(row(3), R.id.name_tv));
    }

    @Test
    public void paidOrderOpensTheRobotOutScreen() {
        logIn();
        // Pay status 1 means the fee is already paid, so opening the tab goes straight on to the
        // robot screen with type 2.
        int id = backend.addOrder(PHONE, SPOT, 4, 1);
        openTab();
        Intent out = awaitStarted(PickUpOutActivity.class);
        assertEquals(2, out.getIntExtra("type", 0));
        assertEquals(id, out.getIntExtra("order_id", 0));
    }

    @Test
    public void timedOutOrderAsksToPayAgain() {
        logIn();
        int id = backend.addOrder(PHONE, SPOT, 4, 1);
        // Marking the paid order as timed out makes the tab ask for a new payment instead of
        // opening the robot screen.
        backend.order(id).addProperty("timeout", 1);
        openTab();
        waitForDialog("已超时，您5分钟未取车，请重新支付！").findViewById(R.id.btn_pos).performClick();
        // Confirming renews the order, which shows on the backend as this id no longer being held.
        waitFor("the order renewed", () -> backend.order(id) == null);
        idle();
        assertFalse(startedNow(PickUpOutActivity.class));
    }

    @Test
    public void walletPaysTheFeeAfterTheConfirmNamingThePlate() {
        logIn();
        int id = backend.addOrder(PHONE, SPOT, 4, 0);
        // A second car is added, yet the confirm still names 沪A12345, so adding a car leaves the
        // default plate unchanged.
        post("app/autos/creates", form("plate_no", "沪B67890", "brand_id", "1", "models_id", "1", "sizes_id", "2"));
        openTab();
        row(0).findViewById(R.id.pay_ll).performClick();
        waitForDialog("您若取沪A12345车辆，请确认并需2分钟内驶出！如取其它车辆，请点击“爱车”切换其为默认车牌。")
                .findViewById(R.id.btn_pos).performClick();
        Intent out = awaitStarted(PickUpOutActivity.class);
        assertEquals(id, out.getIntExtra("order_id", 0));
        // The loading dialog must be dismissed once the robot screen opens, not merely covered by
        // it.
        assertTrue("the spinner is left", ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.dialog_loading_bg) != null));
        assertEquals(1, backend.order(id).get("pay_status").getAsInt());
        assertEquals("8.00", backend.order(id).get("real_amount").getAsString());
    }

    @Test
    public void busyRobotOnlyAsksToWait() {
        logIn();
        int id = backend.addOrder(PHONE, SPOT, 4, 0);
        // Another user's order at spot 302, in status 3, keeps a robot busy, so paying here is
        // refused.
        backend.addOrder("13900000000", 302, 3, 0);
        openTab();
        tab.findViewById(R.id.to_pay_tv).performClick();
        waitForDialog("有机器人正在使用，请稍等！").findViewById(R.id.btn_pos).performClick();
        idle();
        // The payment panel never opens and the fee stays unpaid.
        assertEquals(View.GONE, tab.findViewById(R.id.pay_view).getVisibility());
        assertEquals(0, backend.order(id).get("pay_status").getAsInt());
    }

    @Test
    public void wechatPaymentLeftUnpaidKeepsTheUserHere() {
        // The helper zeroes the balance, so the wallet can't cover the fee and WeChat is used.
        int id = openTabToPayByWechat();
        // Without payNextPaid the payment reports nothing paid, so the tab toasts a cancellation
        // and stays open.
        deliverWechatAnswer();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(startedNow(PickUpOutActivity.class));
        assertEquals(0, backend.order(id).get("pay_status").getAsInt());
    }

    @Test
    public void wechatPaymentPaidOpensTheRobotOutScreen() {
        // Arms the next WeChat payment to report paid; settleLastPayment then marks it paid on the
        // backend before the result screen is built.
        WXAPIFactory.payNextPaid();
        int id = openTabToPayByWechat();
        backend.settleLastPayment();
        deliverWechatAnswer();
        assertEquals(id, awaitStarted(PickUpOutActivity.class).getIntExtra("order_id", 0));
        assertEquals(1, backend.order(id).get("pay_status").getAsInt());
    }

    @Test
    public void goodsBoughtWithTheParkingWithinStock() {
        logIn();
        backend.addOrder(PHONE, SPOT, 4, 0);
        openTab();
        // Six clicks, but the count stops at 5, the stock of this item, as the later check 5 − 4
        // bought = 1 confirms.
        for (int i = 0; i < 6; i++) {
            row(3).findViewById(R.id.add_iv).performClick();
        }
        assertEquals("5", text(row(3), R.id.num_tv));
        row(3).findViewById(R.id.reduse_iv).performClick();
        row(1).findViewById(R.id.add_iv).performClick();
        // One 车载香薰 at 39.00 plus 4 × 30.00 for the water gives 159.00.
        assertEquals("159.00", text(tab, R.id.pay_money_tv));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.left_ll).getVisibility());
        assertEquals("立即支付", text(tab, R.id.to_pay_tv));

        tab.findViewById(R.id.to_pay_tv).performClick();
        tab.findViewById(R.id.ali_ll).performClick();
        assertTrue(tab.findViewById(R.id.ali_tv).isSelected());
        // Arms Alipay to report paid, so the pay click leads to the success dialog.
        PayTask.payNextPaid();
        tab.findViewById(R.id.pay_btn).performClick();
        waitForDialog("支付成功,请取货");
        backend.settleLastPayment();
        // Backend index 2 is row 3 here, because row 0 is the order: 5 − 4 = 1 left. Index 0 is
        // row 1: one bought leaves 19.
        assertEquals(1, stock(2));
        assertEquals(19, stock(0));
    }

    @Test
    public void payingWithNothingChosenOnlyTellsSo() {
        logIn();
        backend.addOrder(PHONE, SPOT, 4, 0);
        openTab();
        row(1).findViewById(R.id.add_iv).performClick();
        tab.findViewById(R.id.to_pay_tv).performClick();
        // The only chosen item is removed after the panel opens, so paying has nothing to buy.
        row(1).findViewById(R.id.reduse_iv).performClick();
        tab.findViewById(R.id.pay_btn).performClick();
        waitForDialog("选择商品免费停车");
        // No payment was started, so there is none to settle.
        assertNull(backend.settleLastPayment());
    }

    @Test
    public void goodsDetailDialogShowsTheItem() {
        logIn();
        backend.addOrder(PHONE, SPOT, 4, 0);
        openTab();
        row(1).findViewById(R.id.name_tv).performClick();
        // Clicking a name opens the detail dialog, found here by its description text.
        Dialog dialog = waitForDialog("天然植物精油，持久留香。");
        View content = dialog.getWindow().getDecorView();
        assertEquals("车载香薰", text(content, R.id.name_tv));
        assertEquals("39.00", text(content, R.id.price_tv));
        assertEquals("赠送积分,可抵3.00元", text(content, R.id.points_tv));
        ViewPager pages = (ViewPager) ((ViewGroup) content.findViewById(R.id.banner_vp)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        // The bottom bar closes the dialog.
        dialog.findViewById(R.id.bottom_ll).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Opens the tab with the fee due and a balance too small for it, confirms, and pays with WeChat
     * until the billing stand-in has answered.
     */
    private int openTabToPayByWechat() {
        logIn();
        backend.setBalance(PHONE, "0.00");
        int id = backend.addOrder(PHONE, SPOT, 4, 0);
        openTab();
        tab.findViewById(R.id.to_pay_tv).performClick();
        // The confirm shown before the fee is paid; the payment panel appears only after it.
        waitForDialog("请2分钟内取车，机器人自动回位！").findViewById(R.id.btn_pos).performClick();
        idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.pay_view).getVisibility());
        // WeChat is the preselected way to pay.
        assertTrue(tab.findViewById(R.id.wx_tv).isSelected());
        tab.findViewById(R.id.pay_btn).performClick();
        // The tab hands off to WXPayEntryActivity; the order id is returned for the caller's
        // checks.
        awaitStarted(WXPayEntryActivity.class);
        return id;
    }

    /** Hands the billing stand-in's answer to the app's WeChat result screen. */
    private void deliverWechatAnswer() {
        // Built with the intent the tab started, so the result screen sees the same extras the tab
        // sent.
        Robolectric.buildActivity(WXPayEntryActivity.class, startedIntent(WXPayEntryActivity.class)).setup();
        idle();
    }

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits, by reflection, until MainActivity holds the current order before switching tabs.
        waitFor("the current order", () -> ReflectionHelpers.getField(main, "orderBean") != null);
        main.findViewById(R.id.main_pick_up_rbtn).performClick();
        idle();
        // fragment comes from AppTest and finds the tab's fragment in main.
        Fragment pickUpTab = fragment(main, PickUpFragment.class);
        tab = pickUpTab.getView();
        RecyclerView list = tab.findViewById(R.id.rv);
        // The goods, the balance and the account (for its delivery address) load side by side.
        waitFor("the goods, balance and account", () -> list.getAdapter().getItemCount() == 4
                && !text(tab, R.id.my_money_tv).isEmpty() && ReflectionHelpers.getField(pickUpTab, "userAccount") != null);
    }

    private View row(int position) {
        return row(tab.findViewById(R.id.rv), position);
    }

    private Intent awaitStarted(Class<?> screen) {
        waitFor(screen.getSimpleName(), () -> startedNow(screen));
        return startedIntent(screen);
    }

    private boolean startedNow(Class<?> screen) {
        // getNextStartedActivity gives each intent out only once, so all of them are kept in
        // started; a later lookup still finds intents an earlier check drained.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            started.add(i);
        }
        return startedIntent(screen) != null;
    }

    private Intent startedIntent(Class<?> screen) {
        for (Intent intent : started) {
            // Implicit intents have no component and are skipped; the first match in start order
            // wins.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    private int stock(int index) {
        // Reads the live backend list, so a stock reflects the purchases settled so far.
        return backend.goods().get(index).getAsJsonObject().get("stock").getAsInt();
    }
}
