/*
 * Follows an order through a plain robot's out and in screens against the test backend. After the
 * pull-out is confirmed, each screen polls the current order on a timer. The tests fire that
 * timer's periods by hand through tick instead of waiting on the wall clock. One test reaches
 * status 4 on the normal path, one sets up an obstacle, one leaves the robot stuck until polling
 * gives up, and one leaves the screen mid-poll.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A plain robot (show_type 1) brings the car space out, then parks the car. */
public class PickUpOutActivityTest extends RobotScreenTest {

    /**
     * Reads the status from the backend's own record, so assertions see server state rather than
     * what the screen shows.
     */
    private int status(int orderId) {
        return backend.order(orderId).get("order_status").getAsInt();
    }

    /** Opens the out screen for a new order at a plain robot and confirms the pull-out. */
    private PickUpOutActivity pullOut(int orderId) throws Exception {
        // Type 1 in the intent selects the plain robot, and the order id is the one the backend
        // just created.
        PickUpOutActivity out = open(robotIntent(PickUpOutActivity.class, 1, orderId));
        waitFor("car card", () -> text(out, R.id.car_plate_tv).equals("车牌号：沪A12345"));
        out.findViewById(R.id.pick_up_tv).performClick();
        confirm("请确认乘客已经下车，机器人准备出库！");
        return out;
    }

    @Test
    public void robotComesOutThenParksTheCar() throws Exception {
        logIn();
        int orderId = backend.addOrder(PHONE, 101, 0, 0);
        PickUpOutActivity out = pullOut(orderId);
        assertEquals("停车出库", text(out, R.id.base_title_tv));

        // The poll timer's first period (5 s) finds the robot out.
        Intent[] next = new Intent[1];
        // started drains the start queue as it searches, so the match is kept in the array to read
        // its extras after the wait.
        waitFor("robot out", () -> (next[0] = started(out, PickUpInActivity.class)) != null);
        assertEquals(2, status(orderId));
        assertEquals(orderId, next[0].getIntExtra("order_id", 0));

        PickUpInActivity in = open(next[0]);
        assertEquals("停车入库", text(in, R.id.base_title_tv));
        in.findViewById(R.id.pick_up_tv).performClick();
        confirm("请确认已拿好物品，机器人准备入库！");
        // The in screen keeps its timer in a field of another name, timeoutScheduler, and is
        // polled with the same message 2.
        waitFor("poll", () -> tick(in, "timeoutScheduler", "messageHandler", 2));
        waitFor("car parked", in::isFinishing);
        assertEquals("停车完成", ShadowToast.getTextOfLatestToast());
        assertEquals(4, status(orderId));
    }

    @Test
    public void obstacleStopsThePollWithItsAlert() throws Exception {
        logIn();
        int orderId = backend.addOrder(PHONE, 101, 0, 0);
        // A delivery_code of 1 is put on the order before the pull-out. The first poll then brings
        // up the obstacle alert, and the status must stay at 1.
        backend.order(orderId).addProperty("delivery_code", 1);
        PickUpOutActivity out = pullOut(orderId);
        waitFor("poll", () -> tick(out, "pollScheduler", "messageHandler", 2));
        waitForDialog("设备检测有障碍物，请排除后重新出库!");
        assertEquals(1, status(orderId));
    }

    @Test
    public void robotThatDoesNotMoveTimesOut() throws Exception {
        logIn();
        int orderId = backend.addOrder(PHONE, 101, 0, 0);
        backend.setRobotStuck(true);
        PickUpOutActivity out = pullOut(orderId);
        waitFor("poll", () -> tick(out, "pollScheduler", "messageHandler", 2));
        // Eight polls, then the period after the last one gives up.
        while (tick(out, "pollScheduler", "messageHandler", 2)) {
            idle();
        }
        assertNotNull(dialogSaying("设备出库超时，请重新出库！"));
    }

    @Test
    public void leavingWhilePollingEndsThePoll() throws Exception {
        logIn();
        int orderId = backend.addOrder(PHONE, 101, 0, 0);
        PickUpOutActivity out = pullOut(orderId);
        settle();
        out.onBackPressed();
        leave(out);
        // The count is taken after the screen is destroyed, so any later query would have come
        // from a timer still running.
        int queries = backend.calls("app/orders/current");
        // Fires a period as a leftover timer thread would; an unchanged count and no next screen
        // show that nothing ran.
        tick(out, "pollScheduler", "messageHandler", 2);
        settle();
        assertEquals(queries, backend.calls("app/orders/current"));
        assertNull(started(out, PickUpInActivity.class));
    }
}
