package com.valmero.bitmore.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.valmero.bitmore.activities.ControlPickUpInActivity;
import com.valmero.bitmore.activities.RobotScreenTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Home's auto move-out of a booked (type 2) order: the robot moves once the phone is inside the lot. */
public class HomeFragmentMoveOutTest extends RobotScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's fixes are at the point from now on. */
    private void fixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The phone's next fix is at the point; then the user taps the auto move-out. */
    private void tapAutoMoveOutAt(MainActivity home, double latitude, double longitude) {
        fixAt(latitude, longitude);
        home.findViewById(R.id.status_ll1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void autoMoveOutWaitsUntilThePhoneIsInsideTheLot() throws Exception {
        logIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int orderId = backend.addOrder(PHONE, 201, 0, 0);
        backend.order(orderId).addProperty("type", 2);
        // The phone starts outside the lot; Home's own location requests at its start are answered there.
        fixAt(31.10, 121.30);
        MainActivity home = open(new Intent(app, MainActivity.class));
        waitFor("auto move-out", () -> home.findViewById(R.id.status_ll1).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tapAutoMoveOutAt(home, 31.10, 121.30);
        int loads = backend.calls("app/orders/current");
        confirm("入场后，方可移出设备！");
        // The hint's button reloads the order: the user taps again once it is back.
        waitFor("the order's reload", () -> backend.calls("app/orders/current") > loads);
        settle();
        assertEquals(0, backend.order(orderId).get("order_status").getAsInt());

        // At the lot (南京西路机器人停车场): the robot moves out and Home carries on to its screen.
        tapAutoMoveOutAt(home, 31.2244, 121.469);
        Intent[] robot = new Intent[1];
        // Home goes on after its own short delays, so the clock moves on while waiting.
        waitFor("robot screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (robot[0] = started(home, ControlPickUpInActivity.class)) != null;
        });
        assertEquals(orderId, robot[0].getIntExtra("order_id", 0));
        assertEquals(2, backend.order(orderId).get("order_status").getAsInt());
    }
}
