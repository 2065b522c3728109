/*
 * Walks from the home tab through the lot list to a lot's spot list and on to spot detail or robot
 * screens, with the device placed by LotFlowTest's fixes. openSpotsFromList keeps the lot list in
 * a field so a test can tap its first row again later, and spots waits until the right-hand list
 * holds the expected count. The tests cover booking mode, a refused tap from far away, taps made
 * before the first location fix, and on-site parking at the lot with control robots.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmero.bitmore.LotFlowTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ParkingBitListActivityTest extends LotFlowTest {

    /**
     * Kept so a test can go back to the lot list and open its first lot again after an order has
     * been added.
     */
    private ParkingListActivity lots;

    /** From the home tab's entry (auto_ll or order_ll) through the lot list to the nearest lot's spots. */
    private ParkingBitListActivity openSpotsFromList(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        lots = open(main, ParkingListActivity.class);
        RecyclerView list = lots.findViewById(R.id.rv);
        // Three seed lots; row 0 is the nearest, so it is lot 1 from AT_LOT_1 and lot 2 from FAR.
        waitFor("lots", () -> list.getAdapter().getItemCount() == 3);
        row(list, 0).performClick();
        return open(lots, ParkingBitListActivity.class);
    }

    /**
     * Waits until the spot list holds exactly count rows; lot 1 gives 3 and lot 2 gives 2 in these
     * tests.
     */
    private static RecyclerView spots(ParkingBitListActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.right_rv);
        waitFor("spots", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void reservingChecksTheSpotAndOpensItsDetailToBook() {
        MainActivity main = openMain(AT_LOT_1);
        ParkingBitListActivity screen = openSpotsFromList(main, R.id.order_ll);
        assertEquals("人民广场智能停车场", text(screen, R.id.parking_name_tv));
        Banner banner = screen.findViewById(R.id.banner_vp);
        waitFor("ad", () -> ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 1);
        RecyclerView list = spots(screen, 3);
        // The device stands on lot 1's own coordinates, so its distance shows as 0.00.
        waitFor("distance", () -> "0.00".equals(text(screen, R.id.parking_distance_tv)));
        assertEquals("预定", text(row(list, 0), R.id.order_tv));
        row(list, 0).findViewById(R.id.root_view).performClick();
        Intent detail = next(screen, ParkingCarActivity.class);
        // The booking flag and spot 101 reach the detail, so the list passes order mode on.
        assertEquals("order", detail.getStringExtra("flag"));
        assertEquals(101, ((ParkingLocation) detail.getSerializableExtra("parkingLocationBean")).getId());
        ParkingCarActivity car = Robolectric.buildActivity(ParkingCarActivity.class, detail).setup().get();
        assertEquals("预定车位", text(car, R.id.base_title_tv));
        car.findViewById(R.id.reserve_tv).performClick();
        next(car, OrderBookActivity.class);

        // With an order under way the spot list closes at once.
        backend.addOrder(PHONE, 102, 2, 0);
        // The lot list from openSpotsFromList is still open, so its first row is tapped again
        // instead of starting over from home.
        row(lots.findViewById(R.id.rv), 0).performClick();
        ParkingBitListActivity again = open(lots, ParkingBitListActivity.class);
        waitFor("closed", again::isFinishing);
        assertEquals("您已有订单！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parkingFromAfarIsRefused() {
        MainActivity main = openMain(FAR);
        ParkingBitListActivity screen = openSpotsFromList(main, R.id.auto_ll);
        // From FAR the nearest lot is lot 2, whose two spots are listed; tapping one off site must
        // be refused with a dialog.
        row(spots(screen, 2), 0).findViewById(R.id.root_view).performClick();
        waitForDialog("入场后，方可操作设备!");
    }

    @Test
    public void tapsWaitingForTheFirstFixOpenOneDetailAndNoneAfterLeaving() {
        logIn();
        // Granted by hand because openMain is skipped; no last known fix is set, so the screen
        // must wait for a live location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingBitListActivity.class)
                .putExtra("parkingLotBean", JsonUtils.fromJson(backend.lot(1).toString(), ParkingLot.class));
        ActivityController<ParkingBitListActivity> controller = Robolectric.buildActivity(ParkingBitListActivity.class, intent).setup();
        ParkingBitListActivity screen = controller.get();
        View spot = row(spots(screen, 3), 0).findViewById(R.id.root_view);
        // Two taps before any fix arrives; when it comes, exactly one detail must open, which the
        // null check after next proves.
        spot.performClick();
        spot.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(AT_LOT_1[0]);
        fix.setLongitude(AT_LOT_1[1]);
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        next(screen, ParkingCarActivity.class);
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        spot.performClick();
        // A tap followed by destroying the screen: the fix that arrives afterwards must start
        // nothing.
        controller.pause().stop().destroy();
        shadowOf(manager).simulateLocation(fix);
        settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void parkingOnSiteInCodeModeSendsTheSpotsCodeAndOpensTheRobot() {
        MainActivity main = openMain(AT_LOT_2);
        // At lot 2 the auto entry opens that lot's spot list directly, with no lot list in
        // between.
        main.findViewById(R.id.auto_ll).performClick();
        ParkingBitListActivity screen = open(main, ParkingBitListActivity.class);
        row(spots(screen, 2), 0).findViewById(R.id.root_view).performClick();
        // Lot 2 has control robots, so its first spot leads to ControlPickUpOutActivity with type
        // 1 and a new order at spot 201.
        Intent robot = next(screen, ControlPickUpOutActivity.class);
        assertEquals(1, robot.getIntExtra("type", 0));
        assertEquals(201, backend.order(robot.getIntExtra("order_id", 0)).get("automat_id").getAsInt());
    }
}
