/*
 * Exercises the main screen as the log-in screen opens it. The tests cover switching between the
 * five tabs, the pick-up tab's need for a current order, the car prompt after a first log-in, and
 * the update dialog. openMain always goes through LoginActivity, so the main screen receives the
 * intent built for a stored user. Every tab tap is followed by idle so the fragment switch has run
 * before assertShown checks visibility. getNextStartedActivity consumes what it returns, so
 * helpers that drain started activities change what later reads can see.
 */
package com.valmero.bitmore.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.ParkingListActivity;
import com.valmero.bitmore.activities.car.AddCarFirstActivity;
import com.valmero.bitmore.activities.user.LoginActivity;
import com.valmero.bitmore.fragments.main.HomeFragment;
import com.valmero.bitmore.fragments.main.MineFragment;
import com.valmero.bitmore.fragments.main.ParkingFragment;
import com.valmero.bitmore.fragments.main.PickUpFragment;
import com.valmero.bitmore.fragments.main.PickUpNewFragment;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/** The main screen: its tabs, the first log-in and the version check. */
public class MainActivityTest extends AppTest {

    @Test
    public void theTabsSwitchFragmentsAndPickUpNeedsAParkedCar() {
        logIn();
        // Giving the phone a current order makes the pick-up tab open PickUpFragment. The wait at
        // orderBean makes sure the main screen has loaded that order before the tab is tapped;
        // otherwise the tap would go the way of the next test.
        backend.addOrder(PHONE, 101, 4, 1);
        MainActivity main = openMain();
        assertShown(main, HomeFragment.class);
        tab(main, R.id.main_parking_rbtn);
        assertShown(main, ParkingFragment.class);
        tab(main, R.id.main_car_rbtn);
        assertShown(main, PickUpNewFragment.class);
        tab(main, R.id.main_mine_rbtn);
        assertShown(main, MineFragment.class);
        waitFor("the current order", () -> main.orderBean != null);
        tab(main, R.id.main_pick_up_rbtn);
        assertShown(main, PickUpFragment.class);
    }

    @Test
    public void pickUpWithoutACurrentOrderShowsTheLotList() {
        logIn();
        MainActivity main = openMain();
        // Waits until backend has been asked for the current order, so that its empty answer, not
        // a load still in flight, decides what the tap does.
        waitFor("the current order's answer", () -> backend.calls("app/orders/current") > 0);
        tab(main, R.id.main_pick_up_rbtn);
        assertEquals("请先停车,后取车!", ShadowToast.getTextOfLatestToast());
        // The tap is turned down: the radio group goes back to home and the home fragment stays
        // shown.
        assertEquals(R.id.main_home_rbtn, ((RadioGroup) main.findViewById(R.id.main_rgroup)).getCheckedRadioButtonId());
        assertShown(main, HomeFragment.class);
        // Instead of the pick-up tab, the lot list is started.
        assertEquals(ParkingListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFirstLogInAsksForTheCar() {
        // A different number, logged in on backend and saved straight into the store, stands for
        // the first log-in here.
        UserStore.saveUserInfo(JsonUtils.fromJson(backend.logIn("13900000001"), UserInfo.class));
        MainActivity main = openMain();
        // The loop drains started activities until AddCarFirstActivity turns up or the queue is
        // empty. If the queue empties, started ends as null and the assertion fails.
        Intent started;
        while ((started = shadowOf(main).getNextStartedActivity()) != null
                && !new ComponentName(main, AddCarFirstActivity.class).equals(started.getComponent())) {
            // the permission request started after it
        }
        assertNotNull("AddCarFirstActivity started", started);
    }

    @Test
    public void aNewerBuildAsksToUpdateAndDownloadsOnlyOnceConfirmed() throws Exception {
        // backend reports build 67, which is the newer build this test expects the main screen to
        // offer.
        backend.setBuildIn(67);
        logIn();
        MainActivity main = openMain();
        waitFor("the update dialog", () -> updateDialog() != null);
        // The phone permission asked for at start is granted: that is no consent to the update.
        grantLastRequest(main);
        // Granting the permission asked for at start must not start the update.
        assertFalse(updateStarted(main));

        // Confirming the dialog leads to one more permission request. Only after that request is
        // granted does the update start.
        updateDialog().findViewById(R.id.btn_pos).performClick();
        grantLastRequest(main);
        assertTrue(updateStarted(main));
    }

    /**
     * Whether the screen has set the update going since it was last asked (this host has no system download
     * provider, so the update opens its address in the browser).
     */
    private static boolean updateStarted(MainActivity main) {
        // Every started intent is consumed, so a later call sees only activities started since
        // this one. The |= keeps the loop draining even after a match.
        boolean started = false;
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            // The update arrives wrapped: the started intent carries the browser intent under
            // EXTRA_INTENT. A data address ending in /static/app.apk is what marks it as the
            // update.
            Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            started |= target != null && target.getDataString().endsWith("/static/app.apk");
        }
        return started;
    }

    /** The update dialog showing, or null. */
    private static Dialog updateDialog() {
        // The update dialog is found by its message text.
        return dialogSaying("修复已知问题，提升停车体验。");
    }

    /** The main screen as the log-in screen opens it for a stored user. */
    private static MainActivity openMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The main screen is built from the intent the log-in screen started.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Runs the fragment switch the tap posted.
        idle();
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> type) {
        // Each added fragment must be visible exactly when it is of the given type.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment.getClass().getSimpleName(), type.isInstance(fragment), fragment.isVisible());
        }
        // Without this check, the loop above would pass when no fragment of the type has been
        // added at all.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
    }
}
