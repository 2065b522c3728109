/*
 * Reaches the spot detail screen as a user would, from the home tab's auto entry or the parking
 * tab at lot 1, and checks what it shows and where its button leads. With the seed user's car the
 * detail shows plate, car and prices, and its button starts PickUpOutActivity with a new order at
 * spot 101. A user without a car gets a dialog that sends them to AddCarActivity and closes the
 * detail.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.valmero.bitmore.LotFlowTest;
import com.valmero.bitmore.activities.car.AddCarActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.wmore.app.R;

import org.junit.Test;

public class ParkingCarActivityTest extends LotFlowTest {

    @Test
    public void spotDetailShowsTheCarAndPricesAndParksAtOnce() {
        MainActivity main = openMain(AT_LOT_1);
        main.findViewById(R.id.auto_ll).performClick();
        ParkingBitListActivity spots = open(main, ParkingBitListActivity.class);
        RecyclerView list = spots.findViewById(R.id.right_rv);
        waitFor("spots", () -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.root_view).performClick();
        ParkingCarActivity screen = open(spots, ParkingCarActivity.class);

        assertEquals("自助停车", text(screen, R.id.base_title_tv));
        assertEquals("人民广场智能停车场", text(screen, R.id.park_tv));
        assertEquals("A01", text(screen, R.id.park_bit_tv));
        LinearLayout plate = screen.findViewById(R.id.plat_ll);
        // One child per plate character, seven for the seed car's plate, whose first is the region
        // character checked next.
        waitFor("car", () -> plate.getChildCount() == 7);
        assertEquals("沪", text(plate.getChildAt(0), R.id.title_tv));
        assertEquals("奥迪", text(screen, R.id.car_name_tv));
        assertEquals("行驶里程：12800km", text(screen, R.id.car_mileage_tv));
        // Prices load after the car; the tip must open with the hourly rate line.
        waitFor("prices", () -> text(screen, R.id.tip_tv).startsWith("临时停车(每小时)：5.00元\n"));

        assertEquals("立即停车", text(screen, R.id.reserve_tv));
        screen.findViewById(R.id.reserve_tv).performClick();
        // Lot 1's robots lead to the plain PickUpOutActivity, with type 1 and a new order at spot
        // 101.
        Intent robot = next(screen, PickUpOutActivity.class);
        assertEquals(1, robot.getIntExtra("type", 0));
        assertEquals(101, backend.order(robot.getIntExtra("order_id", 0)).get("automat_id").getAsInt());
    }

    @Test
    public void withoutACarTheUserIsSentToAddOne() {
        // Logs in a user with no car.
        MainActivity main = openMain(AT_LOT_1, "13900000002");
        // At lot 1 the parking tab lists that lot's spots directly, so no lot list is opened.
        RecyclerView list = parkingTab(main).findViewById(R.id.right_rv);
        waitFor("spots", () -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.root_view).performClick();
        ParkingCarActivity screen = open(main, ParkingCarActivity.class);

        waitForDialog("请先添加车辆信息").findViewById(R.id.btn_pos).performClick();
        next(screen, AddCarActivity.class);
        // The detail closes itself once it has sent the user to add a car.
        assertTrue(screen.isFinishing());
    }
}
