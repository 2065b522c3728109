/*
 * Drives the main screen's two lot lists against the test backend. The auto-park entry opens a
 * list whose three rows must come nearest first and lead to the spot list. The annual-fee entry
 * opens a second list whose rows lead to the payment screen. Both lists fill asynchronously, so
 * the row count is awaited before any row is read.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmero.bitmore.LotFlowTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.activities.user.PayParkingActivity;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.model.order.OrderBean;
import com.wmore.app.R;

import org.junit.Test;

public class ParkingListActivityTest extends LotFlowTest {

    @Test
    public void lotListsGoNearestFirstToTheSpotListOrTheAnnualFee() {
        MainActivity main = openMain(FAR);
        main.findViewById(R.id.auto_ll).performClick();
        ParkingListActivity lots = open(main, ParkingListActivity.class);
        RecyclerView list = lots.findViewById(R.id.rv);
        // The adapter fills only after the backend answers, so rows are read once all three lots
        // have arrived.
        waitFor("lots", () -> list.getAdapter().getItemCount() == 3);
        String[] nearestFirst = {"南京西路机器人停车场", "人民广场智能停车场", "外滩滨江停车场"};
        for (int i = 0; i < nearestFirst.length; i++) {
            assertEquals(nearestFirst[i], text(row(list, i), R.id.name_tv));
        }
        View first = row(list, 0);
        assertEquals("自助停车", text(first, R.id.flag_tv));
        assertEquals("距您3.26km", text(first, R.id.distance_tv));
        first.performClick();
        Intent spots = next(lots, ParkingBitListActivity.class);
        assertEquals("park", spots.getStringExtra("flag"));
        // Row 0 is the nearest lot, which has id 2, and its object is handed on to the spot list.
        assertEquals(2, ((ParkingLot) spots.getSerializableExtra("parkingLotBean")).getId());

        main.findViewById(R.id.car_fee_ll).performClick();
        ParkingListFeeActivity fees = open(main, ParkingListFeeActivity.class);
        RecyclerView feeList = fees.findViewById(R.id.rv);
        waitFor("lots", () -> feeList.getAdapter().getItemCount() == 3);
        // The second fee row stands for lot 1, which reaches the payment screen inside the order
        // under "bean".
        View second = row(feeList, 1);
        assertEquals("包年缴费", text(second, R.id.flag_tv));
        second.performClick();
        OrderBean lot = (OrderBean) next(fees, PayParkingActivity.class).getSerializableExtra("bean");
        assertEquals(1, lot.getParking_id());
    }
}
