/*
 * Exercises the Home tab of the main screen on top of LotFlowTest, which opens it at a chosen
 * place: at a lot, far away, or with no fix at all. The tests follow what Home derives from the
 * nearest lot and the current order. These are the lot line and distance, the pop-up ad, the
 * navigation chooser, the near-lot parking offer with its full and closed refusals, the lot list
 * for far or missing lots, and a delayed pick-up that must open nothing once the order or the
 * screen is gone. Taps are checked through the intent started next or the latest toast.
 */
package com.valmero.bitmore.fragments.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmero.bitmore.LotFlowTest;
import com.valmero.bitmore.MyWebViewActivity;
import com.valmero.bitmore.activities.ParkingBitListActivity;
import com.valmero.bitmore.activities.ParkingListActivity;
import com.valmero.bitmore.activities.ParkingListFeeActivity;
import com.valmero.bitmore.activities.SelfBitListActivity;
import com.valmero.bitmore.activities.StopMovieActivity;
import com.valmero.bitmore.activities.car.CarActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.activities.user.mine.MemberUpHeiDetailActivity;
import com.valmero.bitmore.model.ParkingLot;
import com.wmore.app.R;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class HomeFragmentTest extends LotFlowTest {

    @Test
    public void homeTabShowsAdsNearestLotOrderCardAndEntries() {
        MainActivity main = openMain(AT_LOT_1);
        // Standing at lot 1 puts the user 0.00 km from it, so that lot's name fills the lot line.
        waitFor("nearest lot", () -> "距您0.00km".equals(text(main, R.id.parking_distance_tv)));
        assertEquals("人民广场智能停车场", text(main, R.id.parking_name_tv));
        Banner top = main.findViewById(R.id.banner_vp);
        // The banner's first child is its ViewPager, and two top ads are expected from the
        // backend.
        waitFor("top ads", () -> ((ViewPager) top.getChildAt(0)).getAdapter().getCount() == 2);
        // The seed user owns a private spot, so the self-parking entry shows.
        waitFor("self entry", () -> main.findViewById(R.id.self_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.one_ll).getVisibility());

        // The pop-up ad: a tap on its slide closes it and opens the ad's screen.
        Dialog popUp = popUpAd();
        // A tap on the ad's slide both dismisses the dialog and starts the ad's screen.
        popUp.findViewById(R.id.banner_vp).performClick();
        assertFalse(popUp.isShowing());
        next(main, MemberUpHeiDetailActivity.class);

        // With no order, navigation goes to the nearest lot.
        Uri nearest = navigate(main);
        // With no order, the map destination is lot 1's coordinates.
        assertEquals("31.2304", nearest.getQueryParameter("dlat"));
        assertEquals("121.4737", nearest.getQueryParameter("dlon"));

        // A parked car appears on pull-to-refresh.
        backend.addOrder(PHONE, 101, 2, 0);
        ((BGARefreshLayout) main.findViewById(R.id.srlayout)).beginRefreshing();
        // The order was added after Home first loaded, so only the pull-to-refresh makes the card
        // show.
        waitFor("order card", () -> main.findViewById(R.id.two_ll).getVisibility() == View.VISIBLE);
        assertEquals("沪A12345", text(main, R.id.plat_tv));
        assertEquals("车位使用中", text(main, R.id.state_tv1));
        // The seed user's car has an annual rent at this lot.
        assertEquals("免费车辆", text(main, R.id.pay_tv));
        // Once a car is parked, the distance line shows the parking fee instead.
        assertEquals("停车费用：5.00元", text(main, R.id.parking_distance_tv));

        // Entries and screens are matched by index, so both arrays must keep the same order and
        // length.
        int[] entries = {R.id.stop_car_ll, R.id.mine_wallet_ll, R.id.coop_ll, R.id.self_ll, R.id.car_fee_ll};
        Class<?>[] screens = {StopMovieActivity.class, CarActivity.class, MyWebViewActivity.class,
                SelfBitListActivity.class, ParkingListFeeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            next(main, screens[i]);
        }
        main.findViewById(R.id.custom_tv).performClick();
        Intent call = next(main, null);
        // The service entry starts a dial intent with the service number instead of an app screen.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10000000000", call.getDataString());

        // Navigation to the order's lot.
        assertEquals("31.2304", navigate(main).getQueryParameter("dlat"));
    }

    /** Navigation in the first map app of the chooser; answers the address it opens. */
    private Uri navigate(MainActivity main) {
        main.findViewById(R.id.nav_tv).performClick();
        // The chooser lists map apps and the first row is taken. The started intent must be a view
        // intent whose data carries the destination.
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content);
        row(apps, 0).performClick();
        Intent map = next(main, null);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        return map.getData();
    }

    @Test
    public void navigationWaitsUntilALotIsKnown() {
        // A null place gives no location fix, so no nearest lot is found and the lot name stays
        // empty.
        MainActivity main = openMain(null);
        Banner top = main.findViewById(R.id.banner_vp);
        waitFor("top ads", () -> ((ViewPager) top.getChildAt(0)).getAdapter().getCount() == 2);
        assertEquals("", text(main, R.id.parking_name_tv));
        main.findViewById(R.id.nav_tv).performClick();
        // Navigation without a known lot refuses with a toast instead of starting a map.
        assertEquals("还未获取最近停车场！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearLotOpensItsSpotsUnlessFullOrClosed() {
        MainActivity main = openMain(AT_LOT_1);
        // The first fix offers parking at the lot the user stands at.
        waitForDialog("是否在人民广场智能停车场自助停车").findViewById(R.id.btn_pos).performClick();
        // Both the offer dialog and the auto-park entry lead to lot 1's spot list with the near
        // flags.
        assertSpotList(next(main, ParkingBitListActivity.class));

        main.findViewById(R.id.auto_ll).performClick();
        assertSpotList(next(main, ParkingBitListActivity.class));

        // After breakSpotsOf(1), the same entry refuses because no temporary spot is left.
        breakSpotsOf(1);
        main.findViewById(R.id.auto_ll).performClick();
        waitFor("full", () -> "临停车位已满".equals(ShadowToast.getTextOfLatestToast()));

        // An opening window of 00:00-00:00 makes the entry refuse as closed for this time.
        backend.lot(1).addProperty("open_hours", "00:00-00:00");
        main.findViewById(R.id.auto_ll).performClick();
        waitFor("closed", () -> "此时段不对外开放".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void farLotOpensTheLotListToParkOrReserve() {
        MainActivity main = openMain(FAR);
        Dialog popUp = popUpAd();
        // Far from every lot, the first offer is to reserve, and it leads to the lot list flagged
        // order.
        popUp.findViewById(R.id.close).performClick();
        assertFalse(popUp.isShowing());
        waitForDialog("是否预定车位").findViewById(R.id.btn_pos).performClick();
        assertEquals("order", next(main, ParkingListActivity.class).getStringExtra("flag"));

        main.findViewById(R.id.auto_ll).performClick();
        // From far away, the auto-park entry opens the same lot list flagged park.
        assertEquals("park", next(main, ParkingListActivity.class).getStringExtra("flag"));

        // No current order: reserving starts from the lot list.
        main.findViewById(R.id.order_ll).performClick();
        assertEquals("order", next(main, ParkingListActivity.class).getStringExtra("flag"));
    }

    @Test
    public void withNoLotNearbyTheLotLineStaysEmptyAndAutoParkingOpensTheLotList() {
        // With every lot removed, no nearest lot is found even when standing at lot 1's place.
        backend.removeLots();
        MainActivity main = openMain(AT_LOT_1);
        settle();
        assertEquals("", text(main, R.id.parking_name_tv));
        main.findViewById(R.id.auto_ll).performClick();
        assertEquals("park", next(main, ParkingListActivity.class).getStringExtra("flag"));
    }

    @Test
    public void theDelayedPickUpOpensNothingOnceTheOrderOrTheScreenIsGone() {
        int orderId = backend.addOrder(PHONE, 101, 0, 0);
        logIn();
        // The controller is kept so that the lifecycle can be driven by hand below.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The 300 ms idle lets Home's start-up delays run before the screen is cycled.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        // Back on the screen a location report is pending, so a tap on the card opens the pick-up 7 s later.
        home.pause().stop().restart().start().resume();
        waitFor("order card", () -> main.findViewById(R.id.parking_ll).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.parking_ll).performClick();
        // The loader dialog shows that the delayed pick-up is pending.
        waitFor("the loader", HomeFragmentTest::loaderShows);
        // Meanwhile the reservation is cancelled elsewhere and the user leaves and comes back.
        post("app/Zservices/cancelReserve", form("order_id", "" + orderId, "package", "app"));
        home.pause().stop().restart().start().resume();
        settle();
        // Seven seconds pass after the reservation was cancelled, so the pending pick-up has had
        // time to fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));

        // A fresh reservation sets up the second case, where the screen itself is destroyed while
        // the pick-up is pending.
        backend.addOrder(PHONE, 101, 0, 0);
        home.pause().stop().restart().start().resume();
        waitFor("order card", () -> main.findViewById(R.id.parking_ll).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.parking_ll).performClick();
        waitFor("the loader", HomeFragmentTest::loaderShows);
        home.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Every intent started since the screen opened is drained, and none of them may target a
        // PickUpOut screen.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertFalse(i.toString(), String.valueOf(i.getComponent()).contains("PickUpOut"));
        }
    }

    private static boolean loaderShows() {
        // A dialog counts as the loader only while it is showing and holds the loading background
        // view.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.dialog_loading_bg) != null);
    }

    /** The pop-up ad dialog (ads of type 8), once it shows. */
    private static Dialog popUpAd() {
        // A showing dialog with a close view is taken as the pop-up ad; if there are several, the
        // last one in the list wins.
        final Dialog[] popUp = new Dialog[1];
        waitFor("pop-up ad", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                popUp[0] = d.isShowing() && d.findViewById(R.id.close) != null ? d : popUp[0];
            }
            return popUp[0] != null;
        });
        return popUp[0];
    }

    private static void assertSpotList(Intent intent) {
        // Near parking must reach the spot list flagged park and near, carrying lot 1 as the
        // serialized lot.
        assertEquals("park", intent.getStringExtra("flag"));
        assertEquals("near", intent.getStringExtra("near"));
        assertEquals("人民广场智能停车场", ((ParkingLot) intent.getSerializableExtra("parkingLotBean")).getName());
    }
}
