/*
 * Item delegate that shows one ParkingLot row in the shared parking-location layout, labelled for
 * annual payment. It fills in the name, a fixed description, the distance in km and the flag text.
 * Taps on the row's root view are passed to the LocationClickListener together with the item and
 * its position.
 */
package com.valmero.bitmore.adapter;

import android.view.View;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;

public class AnnualParkingDelegate extends ItemDelegate<ParkingLot> {
    private static final String TAG = "ItemHisMain";
    /**
     * Must not be null, because the tap handler calls it without a check.
     */
    LocationClickListener listener;

    public AnnualParkingDelegate(LocationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItem(BaseViewHolder holder, final ParkingLot item, final int position) {
        ((TextView) holder.findView(R.id.name_tv)).setText(item.getName());
        ((TextView) holder.findView(R.id.state_tv)).setText("畅泊智能停车机器人");
        ((TextView) holder.findView(R.id.distance_tv)).setText("距您" + item.getDistance() + "km");

        holder.findView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was last bound.
                listener.onLocationClick(item, position);
            }
        });

        holder.setText(R.id.flag_tv, "包年缴费");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_parking_location;
    }

    public interface LocationClickListener {
        void onLocationClick(ParkingLot item, int position);
    }
}
