/*
 * Checks the annual-fee payment for a parking lot picked from the home screen's fee entry.
 * openAnnualFee grants location permission, sets a GPS location, waits until the app has cached
 * it, opens the lot list, taps the row with the given name, and builds the payment screen from the
 * intent the list started. One lot leads to a WeChat payment. The other lot, or an empty rent
 * answer, leads to the non-annual-renter notice while the screen finishes.
 */
package com.valmero.bitmore.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.ParkingListFeeActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.event.LocationCache;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PayParkingActivityTest extends AppTest {

    @Test
    public void annualFeeOfTheChosenLotIsPaidWithWeChat() {
        PayParkingActivity pay = openAnnualFee("人民广场智能停车场");
        // The rent information loads asynchronously, so the test waits for the amount in tv8.
        waitFor("rent information", () -> text(pay, R.id.tv8).length() > 0);
        assertEquals("沪A12345", text(pay, R.id.tv1));
        assertEquals("人民广场智能停车场", text(pay, R.id.tv2));
        assertEquals("3600.00", text(pay, R.id.tv8));

        pay.findViewById(R.id.pay_tv).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_view).getVisibility());
        // WeChat is already selected when the sheet opens.
        assertTrue(pay.findViewById(R.id.wx_tv).isSelected());
        WXAPIFactory.payNextPaid();
        pay.findViewById(R.id.pay_btn).performClick();
        // deliverWxAnswer hands over WeChat's answer, and idle lets it reach the payment screen.
        deliverWxAnswer();
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertNotNull("a rent payment waits for the provider", backend.settleLastPayment());
    }

    @Test
    public void vehicleWithoutAnnualRentIsToldSo() {
        PayParkingActivity pay = openAnnualFee("南京西路机器人停车场");
        // The screen finishes while the notice dialog stays showing.
        waitFor("the notice", pay::isFinishing);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("非年租用户，请联系客服；添加为年租用户后，方能交费。",
                ((TextView) notice.findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void vehicleWithNoRentOnFileIsToldItIsNotAnAnnualRenter() {
        // An empty rent answer yields the same notice as a vehicle without annual rent.
        backend.answerEmpty("amonthrent/information");
        PayParkingActivity pay = openAnnualFee("人民广场智能停车场");
        waitFor("the notice", pay::isFinishing);
        assertNotNull(waitForDialog("非年租用户，请联系客服；添加为年租用户后，方能交费。"));
    }

    /** Home's annual-fee entry, then the lot of that name in the list around the device's location. */
    private PayParkingActivity openAnnualFee(String lotName) {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the main screen is built, so the location can be read
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2290);
        fix.setLongitude(121.4720);
        fix.setTime(System.currentTimeMillis());
        // The location is stamped with the current time and set as the last known GPS location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(); // the home tab's pop-up ad shows before the notice
        // Advancing the main looper by a second runs delayed work before the location cache is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the location", () -> !LocationCache.getCachedLatitude().isEmpty());

        main.findViewById(R.id.car_fee_ll).performClick();
        ParkingListFeeActivity lots = Robolectric.buildActivity(ParkingListFeeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = lots.findViewById(R.id.rv);
        // The list around the given location holds three lots.
        waitFor("the lots", () -> list.getAdapter().getItemCount() == 3);
        // Exact measuring and layout give the list child rows to search; without a layout pass
        // getChildCount is zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every row with a matching name is clicked, and the activity it started is read
            // afterwards.
            if (lotName.equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                row.findViewById(R.id.root_view).performClick();
            }
        }
        // The payment screen is built from the intent the lot list started.
        return Robolectric.buildActivity(PayParkingActivity.class,
                shadowOf(lots).getNextStartedActivity()).setup().get();
    }
}
