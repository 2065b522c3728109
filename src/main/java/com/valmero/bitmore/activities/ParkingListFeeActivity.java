package com.valmero.bitmore.activities;

import android.content.Intent;

import com.valmero.bitmore.activities.user.PayParkingActivity;
import com.valmero.bitmore.adapter.AnnualParkingDelegate;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;

/**
 * The parking lots around the last known location, for paying a lot's annual fee: a tapped lot
 * opens the payment screen for that lot, as an annual-fee code does.
 */
public class ParkingListFeeActivity extends ParkingListActivity {

    @Override
    protected void initUi() {
        super.initUi();
        titleTv.setText("包年缴费");
    }

    @Override
    protected ItemDelegate<ParkingLot> createRowDelegate() {
        return new AnnualParkingDelegate(new AnnualParkingDelegate.LocationClickListener() {
            @Override
            public void onLocationClick(ParkingLot item, int position) {
                OrderBean bean = new OrderBean();
                bean.setParking_id(item.getId());
                Intent intent = new Intent(ParkingListFeeActivity.this, PayParkingActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });
    }
}
