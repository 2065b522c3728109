/*
 * Drives the booking screen against the backend: openBooking builds the spot page in order mode,
 * taps its reserve button and builds OrderBookActivity from the Intent the page started, leaving
 * the controller and screen in fields the tests then tap through. Plain spot A01 books at once and
 * closes the screen, while control spot B01 opens a pay sheet where the wallet or Alipay choice
 * decides whether the order ends paid or is cancelled. Results are read back through the app's own
 * current-order call and the backend's order records.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.wmore.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a spot from the spot page in "order" mode, and paying the booking fee. */
public class OrderBookActivityTest extends AppTest {

    /**
     * Set by openBooking so a test can take the booking screen through pause, stop and destroy
     * after it has closed.
     */
    private ActivityController<OrderBookActivity> controller;
    private OrderBookActivity book;

    @Test
    public void bookingAPlainSpotReservesItAndHomeOffersTheWay() throws Exception {
        logIn();
        // Home must be running: the success dialog and the map chooser are looked up as the latest
        // dialogs, and the map app's Intent is read from main's started activities.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(); // the home tab's pop-up ad shows before the booking's dialogs
        openBooking(101, "A01", 1);
        assertEquals("车牌号：沪A12345", text(R.id.car_plate_tv));
        assertEquals("停车位：A01", text(R.id.bit_location_tv));
        // A01 costs 2.00 to book; control spot B01 costs 3.00 and opens the pay sheet instead of
        // booking at once.
        assertEquals("2.00", text(R.id.pay_money_tv));
        assertEquals("钱包支付（88.00元）", text(R.id.wallet_tv));

        book.findViewById(R.id.pick_up_tv).performClick();
        waitFor("the booking to close", book::isFinishing);
        // The app's own current-order call proves the spot is reserved; automat_name carries the
        // spot's name.
        assertEquals("A01", new JSONObject(call("app/orders/current", null)).getString("automat_name"));
        // Read as the latest dialog, so no other dialog may open after the success message.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("预定成功，请25分钟之内停车。", ((TextView) done.findViewById(R.id.txt_msg)).getText().toString());
        done.findViewById(R.id.btn_pos).performClick();
        idle();
        RecyclerView maps = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content);
        // RecyclerView makes its rows only during layout, so the dialog's list is measured and
        // laid out by hand before findViewByPosition can return row 0.
        maps.measure(0, 0);
        maps.layout(0, 0, 1000, 1000);
        // Two map apps are offered; tapping the first must start an Intent aimed at the package
        // checked below.
        assertEquals(2, maps.getAdapter().getItemCount());
        maps.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("com.autonavi.minimap", shadowOf(main).getNextStartedActivity().getPackage());
    }

    @Test
    public void aSpotThatCannotBeBookedSaysSo() {
        logIn();
        openBooking(103, "A03", 1);
        book.findViewById(R.id.pick_up_tv).performClick();
        waitFor("the error", () -> "车位暂不可预订，请使用其他车位！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(book.isFinishing());
        // The current-order call answers null here, so the refused booking left no order behind
        // and the screen stays open for another spot.
        assertNull(call("app/orders/current", null));
    }

    @Test
    public void theWalletPaysTheBookingFee() throws Exception {
        int orderId = bookPaidSpot();
        book.findViewById(R.id.wallet_ll).performClick();
        book.findViewById(R.id.pay_btn).performClick();
        waitFor("the booking to close", book::isFinishing);
        // The wallet held 88.00 and B01's fee is 3.00, so 88.00 - 3.00 = 85.00 remains.
        assertEquals("85.00", account().get("user_money").getAsString());
        assertEquals(1, backend.order(orderId).get("_reserve_paid").getAsInt());
    }

    @Test
    public void anUnpaidAlipayPaymentReleasesTheBooking() {
        int orderId = bookPaidSpot();
        book.findViewById(R.id.ali_ll).performClick();
        book.findViewById(R.id.pay_btn).performClick();
        // Without payNextPaid the payment comes back cancelled; the app then cancels the order,
        // which is why backend.order turns null while the screen stays open.
        waitFor("the failure", () -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the cancel", () -> backend.order(orderId) == null);
        assertFalse(book.isFinishing());
    }

    @Test
    public void aPaidAlipayPaymentCompletesTheBooking() {
        int orderId = bookPaidSpot();
        PayTask.payNextPaid();
        book.findViewById(R.id.ali_ll).performClick();
        book.findViewById(R.id.pay_btn).performClick();
        waitFor("the booking to close", book::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The payment is settled only after the screen closed; the controller then ends the
        // screen's lifecycle and idle runs what is left on the main looper before the order is
        // read.
        backend.settleLastPayment();
        controller.pause().stop().destroy();
        idle();
        JsonObject order = backend.order(orderId);
        assertEquals(1, order.get("_reserve_paid").getAsInt());
        assertEquals(0, order.get("order_status").getAsInt());
    }

    /** Books control spot B01, whose booking fee (3.00) opens the pay sheet; answers the order's id. */
    private int bookPaidSpot() {
        logIn();
        openBooking(201, "B01", 2);
        book.findViewById(R.id.pick_up_tv).performClick();
        waitFor("the pay sheet", () -> book.findViewById(R.id.pay_view).getVisibility() == View.VISIBLE);
        // WeChat is the pay sheet's preselected choice; tests tap wallet_ll or ali_ll to change
        // it.
        assertTrue(book.findViewById(R.id.wx_tv).isSelected());
        // JSONObject throws a checked JSONException; wrapping it lets tests that declare no
        // exceptions use this helper.
        try {
            return new JSONObject(call("app/orders/current", null)).getInt("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the spot page in "order" mode as the lot's spot list does, and taps its booking button. */
    private void openBooking(int spotId, String name, int showType) {
        // Only id, name and show_type are set; the flag "order" makes the page's button read as a
        // booking confirmation, checked below.
        ParkingLocation spot = new ParkingLocation();
        spot.setId(spotId);
        spot.setName(name);
        spot.setShow_type(showType);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingCarActivity.class)
                .putExtra("parkingLocationBean", spot).putExtra("flag", "order");
        ParkingCarActivity page = Robolectric.buildActivity(ParkingCarActivity.class, intent).setup().get();
        TextView reserve = page.findViewById(R.id.reserve_tv);
        assertEquals("确认预定", reserve.getText().toString());
        reserve.performClick();
        // Built from the Intent the spot page started, so the booking screen gets exactly the
        // extras the page passes on.
        controller = Robolectric.buildActivity(OrderBookActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        book = controller.get();
        // Price, balance and plate fill in separately, so all three are awaited before any test
        // reads them.
        waitFor("the price and balance", () -> text(R.id.pay_money_tv).length() > 0 && text(R.id.wallet_tv).contains("元")
                && text(R.id.car_plate_tv).length() > 0);
    }

    /**
     * Reads from the book field, so it works only after openBooking has run.
     */
    private String text(int id) {
        return ((TextView) book.findViewById(id)).getText().toString();
    }
}
