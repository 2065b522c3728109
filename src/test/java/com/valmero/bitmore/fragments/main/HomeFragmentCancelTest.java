/*
 * Checks the cancel and time-out actions of the order card on Home against the test backend. Each
 * test seeds an order with a status and opens the main screen through openHome; the card's button
 * label and dialog depend on that status. A reservation is cancelled through a plain confirm
 * dialog. An order the robot is taking out goes through a fault list, where the backend's
 * stuck-robot flag decides whether the cancel is accepted. A timed-out order leads to a renewal on
 * the pick-up tab. The main field holds the screen openHome built, so openHome must run before any
 * card lookup.
 */
package com.valmero.bitmore.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order card's cancel and time-out actions on the Home tab of the main screen. */
public class HomeFragmentCancelTest extends AppTest {

    private MainActivity main;

    @Test
    public void cancellingAReservationRemovesTheCard() {
        // An order seeded with status 0 gets the reservation-cancel label and a plain confirm
        // dialog.
        int orderId = backend.addOrder(PHONE, 101, 0, 0);
        openHome();
        assertEquals("取消预定", cancelButton().getText().toString());
        cancelButton().performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认取消预定车位！", ((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString());
        confirm.findViewById(R.id.btn_pos).performClick();
        waitFor("the card to go", () -> main.findViewById(R.id.parking_ll).getVisibility() == View.GONE);
        assertEquals("取消成功 ", ShadowToast.getTextOfLatestToast());
        // The backend no longer holds the order once the cancel has gone through.
        assertNull(backend.order(orderId));
    }

    @Test
    public void aFaultyOrderIsCancelledWithTheChosenFault() {
        // While the robot is stuck, the fault cancel is accepted, the order disappears and a
        // success toast follows.
        backend.setRobotStuck(true);
        int orderId = backend.addOrder(PHONE, 101, 1, 0);
        openHome();
        Dialog faults = chooseFault(2);
        faults.findViewById(R.id.confirm_tv).performClick();
        waitFor("the cancel", () -> backend.order(orderId) == null);
        waitFor("the toast", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFaultyOrderWhoseRobotCameBackIsNotCancelled() {
        backend.setRobotStuck(true);
        int orderId = backend.addOrder(PHONE, 101, 1, 0);
        openHome();
        Dialog faults = chooseFault(0);
        // The robot is reported back in place only after the fault was chosen. The server
        // therefore refuses at confirm time, and the order stays at status 2.
        backend.setRobotStuck(false);
        faults.findViewById(R.id.confirm_tv).performClick();
        waitFor("the refusal", () -> "机器人已正常回位，不能取消订单！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.order(orderId).get("order_status").getAsInt());
    }

    @Test
    public void withoutFaultTypesTheFaultCancelAsksForOneAndKeepsTheCard() {
        backend.setRobotStuck(true);
        int orderId = backend.addOrder(PHONE, 101, 1, 0);
        // Emptying the backend's fault type list makes the fault dialog open with nothing to pick.
        while (backend.faultTypes().size() > 0) {
            backend.faultTypes().remove(0);
        }
        openHome();
        cancelButton().performClick();
        settle();
        // Confirming without a fault only asks for one. The card, its label and the order's status
        // 1 all stay unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        waitFor("the ask for a fault", () -> "请选择故障类型".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.parking_ll).getVisibility());
        assertEquals("取消订单", cancelButton().getText().toString());
        assertEquals(1, backend.order(orderId).get("order_status").getAsInt());
    }

    @Test
    public void aTimedOutOrderIsRenewedAndThePickUpTabOpens() {
        int orderId = backend.addOrder(PHONE, 101, 4, 1);
        // The timeout property on the seeded order makes a tap on the card show the renewal
        // dialog.
        backend.order(orderId).addProperty("timeout", 1);
        openHome();
        main.findViewById(R.id.parking_ll).performClick();
        waitForDialog("已超时，您5分钟未取车，请重新支付！").findViewById(R.id.btn_pos).performClick();
        waitFor("the pick-up tab", () -> ((RadioButton) main.findViewById(R.id.main_pick_up_rbtn)).isChecked());
        // Renewing removes the old order. The pick-up tab must be checked and its fragment both
        // added and visible.
        assertNull(backend.order(orderId));
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PickUpFragment && f.isAdded() && !f.isHidden()));
    }

    private void openHome() {
        logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the order card", () -> main.findViewById(R.id.parking_ll).getVisibility() == View.VISIBLE);
        settle(); // the home tab's pop-up ad shows before the card's dialogs
    }

    private TextView cancelButton() {
        // The card's cancel action is the view with the scan_power_tv id, and its text changes
        // with the order's status.
        return main.findViewById(R.id.scan_power_tv);
    }

    /** Opens the fault dialog of an order the robot is taking out, and taps a fault. */
    private Dialog chooseFault(int row) {
        assertEquals("取消订单", cancelButton().getText().toString());
        cancelButton().performClick();
        Dialog faults = ShadowDialog.getLatestDialog();
        RecyclerView list = faults.findViewById(R.id.rv);
        // Four fault types are expected from the backend. The list is measured and laid out by
        // hand, because without a layout pass findViewByPosition has no row view to return.
        waitFor("the faults", () -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.select_ll).performClick();
        return faults;
    }
}
