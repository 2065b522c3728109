/*
 * Opens the current-booking page with no extras, so the page finds the booking on its own, and
 * checks two cases. With an order at spot 201 it shows B01 and the user's car, and scanning passes
 * a confirm dialog before starting the WeChat capture screen with type 1. With no order, reserve
 * sends nothing to push/operation and the page stays open, while scanning still reaches the same
 * scanner.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.zbar.WeChatCaptureActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The current booking's page: its spot and car, and parking by scanning the spot's code. */
public class ParkingBookOrCancelActivityTest extends AppTest {

    @Test
    public void showsTheBookedSpotAndScansToPark() {
        logIn();
        // Spot 201 is shown on the page under its name B01.
        backend.addOrder(PHONE, 201, 0, 0);
        // The camera permission is granted beforehand so the scan tap reaches the confirm dialog
        // and scanner with no other prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ParkingBookOrCancelActivity page = Robolectric.buildActivity(ParkingBookOrCancelActivity.class).setup().get();
        TextView spot = page.findViewById(R.id.bit_location_tv);
        TextView plate = page.findViewById(R.id.car_plate_tv);
        // Spot and plate are awaited together, as they may fill in at different times.
        waitFor("the order and car", () -> spot.getText().toString().equals("停车位：B01")
                && plate.getText().toString().equals("车牌号：沪A12345"));

        page.findViewById(R.id.scan_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您好，请确认准备停车！", ((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString());
        confirm.findViewById(R.id.btn_pos).performClick();
        Intent scanner = shadowOf(page).getNextStartedActivity();
        assertEquals(WeChatCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(1, scanner.getIntExtra("type", 0));
    }

    @Test
    public void withoutAnOrderReserveWaitsAndScanStillOpensTheScanner() {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ParkingBookOrCancelActivity page = Robolectric.buildActivity(ParkingBookOrCancelActivity.class).setup().get();
        // Lets the page's first loading finish with no order before any tap.
        settle();

        page.findViewById(R.id.reserve_tv).performClick();
        settle();
        // A zero count on push/operation shows the reserve tap sent nothing without an order.
        assertEquals(0, backend.calls("push/operation"));
        assertFalse(page.isFinishing());

        page.findViewById(R.id.scan_tv).performClick();
        // The confirm dialog's text is checked in the first test; here it is just accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Intent scanner = shadowOf(page).getNextStartedActivity();
        assertEquals(WeChatCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(1, scanner.getIntExtra("type", 0));
    }
}
