package com.valmero.bitmore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.fragments.main.ParkingFragment;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Tests of finding a lot: the device stands at a place (a fix in Android's LocationManager, which
 * the location stand-in reports), the seed user opens the app's main screen and goes on from
 * screen to screen through the Intents the screens start.
 */
public abstract class LotFlowTest extends AppTest {
    /** At the seed's lot 1 (人民广场, robots of show_type 1, parking mode 1). */
    protected static final double[] AT_LOT_1 = {31.2304, 121.4737};
    /** At the seed's lot 2 (南京西路, control robots, parking mode 2). */
    protected static final double[] AT_LOT_2 = {31.2244, 121.4690};
    /** At the seed's lot 3 (外滩, one spot of each show_type). */
    protected static final double[] AT_LOT_3 = {31.2397, 121.4998};
    /** A few km south-west of all lots; lot 2 is the nearest, then lot 1, then lot 3. */
    protected static final double[] FAR = {31.2000, 121.4500};

    /** Logs the seed user in, puts the device at the place and opens the main screen (home tab). */
    protected MainActivity openMain(double[] place) {
        return openMain(place, PHONE);
    }

    /** As {@link #openMain(double[])}, for the user of the phone (a new user has no car). */
    protected MainActivity openMain(double[] place, String phone) {
        UserStore.saveUserInfo(JsonUtils.fromJson(backend.logIn(phone), UserInfo.class));
        if (place != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(place[0]);
            fix.setLongitude(place[1]);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        // The home tab starts locating 200 ms after its view is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    /** Switches the main screen to its parking tab; answers the tab's view. */
    protected static View parkingTab(MainActivity main) {
        main.findViewById(R.id.main_parking_rbtn).performClick();
        idle();
        return fragment(main, ParkingFragment.class).getView();
    }

    /** Waits for the next Intent the app starts and checks it opens the given screen (if one is given). */
    protected static Intent next(Activity from, Class<?> screen) {
        final Intent[] started = new Intent[1];
        waitFor("next screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (screen != null) {
            assertEquals(screen.getName(), started[0].getComponent().getClassName());
        }
        return started[0];
    }

    /** Opens the next screen the app starts, which must be of the given class. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /** Marks every spot of a seed lot out of order, so the lot has no free spot. */
    protected void breakSpotsOf(int lotId) {
        for (JsonElement spot : backend.lot(lotId).getAsJsonArray("spots")) {
            spot.getAsJsonObject().addProperty("fault", 1);
        }
    }
}
