package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valmero.bitmore.activities.main.MainActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A control robot (show_type other than 1) moves out of the space on its own, then comes back. */
public class ControlPickUpOutActivityTest extends RobotScreenTest {

    /** Home running with the user's new order at robot B01, then the robot's out screen opened for it. */
    private ControlPickUpOutActivity openForNewOrder(MainActivity[] home) throws Exception {
        logIn();
        int orderId = backend.addOrder(PHONE, 201, 0, 0);
        home[0] = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("home's order card", () -> text(home[0], R.id.state_tv1).equals("移出设备"));
        return open(robotIntent(ControlPickUpOutActivity.class, 1, orderId));
    }

    @Test
    public void robotMovesOutOnOpeningAndTheInScreenReturnsHome() throws Exception {
        MainActivity[] home = new MainActivity[1];
        ControlPickUpOutActivity out = openForNewOrder(home);
        int orderId = out.getIntent().getIntExtra("order_id", 0);
        assertEquals("停车移出", text(out, R.id.base_title_tv));
        // The car card is the user's default car.
        waitFor("car card", () -> text(out, R.id.car_mileage_tv).equals("行驶里程：12800km"));
        assertEquals(7, ((LinearLayout) out.findViewById(R.id.plat_ll)).getChildCount());
        waitFor("robot told to lower", () -> backend.lot(2).getAsJsonArray("spots").get(0)
                .getAsJsonObject().has("operation"));

        // The pull goes out 6.5 s after opening; the 2 s ticks then poll until the robot is out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        waitFor("robot out", out::isFinishing);
        assertNotNull(dialogSaying("机器人已移出，请停车入位。"));
        assertTrue(((SeekBar) out.findViewById(R.id.duration_seekbar)).getProgress() > 0);
        assertTrue(backend.order(orderId).has("_admitted"));

        ControlPickUpInActivity in = open(robotIntent(ControlPickUpInActivity.class, 1, orderId));
        waitFor("lot and robot", () -> text(in, R.id.bit_location_tv1).equals("B01"));
        assertEquals("南京西路机器人停车场", text(in, R.id.bit_location_tv));
        in.findViewById(R.id.stop_tv).performClick();
        assertEquals(Uri.parse("tel:16600000000"), shadowOf(in).getNextStartedActivity().getData());
        in.findViewById(R.id.pick_up_tv).performClick();
        assertTrue(in.isFinishing());
    }

    @Test
    public void robotThatDoesNotMoveOutMakesHomeOfferAnotherTry() throws Exception {
        MainActivity[] home = new MainActivity[1];
        backend.setRobotStuck(true);
        ControlPickUpOutActivity out = openForNewOrder(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        // Fifteen polls, then the tick after the last one gives up.
        while (tick(out, "scheduler", "handler", 2)) {
            idle();
        }
        assertTrue(out.isFinishing());
        waitFor("home's offer to move out again", () -> ShadowDialog.getShownDialogs().stream().anyMatch(
                dialog -> dialog.isShowing() && dialog.findViewById(R.id.cancel_tv) != null
                        && "再次移出".equals(((TextView) dialog.findViewById(R.id.cancel_tv)).getText().toString())));
    }

    /** Leaving at once: the pull due 6.5 s after opening is not sent for a screen that is gone. */
    @Test
    public void leavingBeforeThePullSendsNoMoveOut() throws Exception {
        logIn();
        int orderId = backend.addOrder(PHONE, 201, 0, 0);
        ControlPickUpOutActivity out = open(robotIntent(ControlPickUpOutActivity.class, 1, orderId));
        out.onBackPressed();
        leave(out);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        settle();
        assertEquals(0, backend.calls("app/Zsocket/pull"));
        assertFalse(backend.order(orderId).has("_admitted"));
    }

    /** Leaving while the robot moves out: the ticker ends with the screen and asks for the order no more. */
    @Test
    public void leavingWhileTheRobotMovesOutEndsThePoll() throws Exception {
        logIn();
        int orderId = backend.addOrder(PHONE, 201, 0, 0);
        backend.setRobotStuck(true);
        ControlPickUpOutActivity out = open(robotIntent(ControlPickUpOutActivity.class, 1, orderId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        settle();
        out.onBackPressed();
        leave(out);
        int queries = backend.calls("app/orders/current");
        tick(out, "scheduler", "handler", 2);
        settle();
        assertEquals(queries, backend.calls("app/orders/current"));
    }

    /** Moving out again after the obstacle alert polls the order until the robot is out. */
    @Test
    public void moveOutAfterAnObstaclePollsUntilTheRobotIsOut() throws Exception {
        logIn();
        int orderId = backend.addOrder(PHONE, 201, 0, 0);
        backend.order(orderId).addProperty("delivery_code", 1);
        ControlPickUpOutActivity out = open(robotIntent(ControlPickUpOutActivity.class, 1, orderId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        waitFor("poll", () -> tick(out, "scheduler", "handler", 2));
        waitForDialog("设备检测有障碍物，请排除后重新移出!");

        // The obstacle is gone; the robot takes a while to come out.
        backend.order(orderId).addProperty("delivery_code", 0);
        backend.setRobotStuck(true);
        out.findViewById(R.id.pick_up_tv).performClick();
        settle();
        backend.setRobotStuck(false);
        assertTrue(tick(out, "scheduler", "handler", 2));
        waitFor("robot out", out::isFinishing);
    }
}
