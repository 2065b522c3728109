/*
 * RecyclerView adapter for the user's cars, with an optional extra view placed after the last car.
 * Although it is named a header, that view sits at position cars.size(). getItemCount adds one for
 * it, and getItemViewType reports TYPE_HEADER only at that position. createItemViewHolder reuses
 * the supplied view for that type and otherwise inflates item_my_car. bindItem fills in the name,
 * size and model, mileage, one small view per plate character and a default badge, and sends row
 * taps to the OnItemClickListener.
 */
package com.valmero.bitmore.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.CarInfo;

import java.util.List;

public class CarAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    List<CarInfo> cars;
    OnItemClickListener listener;
    private View headerView;
    Activity activity;


    /**
     * The Activity supplies the LayoutInflater used for the plate cells. The list is kept by
     * reference, not copied.
     */
    public CarAdapter(Activity activity, List<CarInfo> items, OnItemClickListener listener) {
        this.cars = items;
        this.listener = listener;
        this.activity=activity;
    }

    /**
     * Set this before the adapter is attached, because the item count and view types depend on it.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {//设置Item的Type Header or Item
        if (headerView == null) {
            return TYPE_ITEM;//直接返回item Type
        }
        // For example, with 3 cars and an extra view, the count is 4: positions 0 to 2 are cars
        // and position 3 is the extra view.
        if (position == cars.size()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CarViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return headerView == null ? cars.size() : cars.size() + 1;
    }

    public CarViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (headerView != null && viewType == TYPE_HEADER) {
            view = headerView;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_car,
                    parent, false);
        }

        return new CarViewHolder(view);
    }

    public void bindItem(final CarViewHolder holder, final int position) {
        // The extra view is shown as supplied, and this guard keeps cars.get from being called one
        // index past the end.
        if (getItemViewType(position) == TYPE_HEADER) return;

        final CarInfo data = cars.get(position);
        holder.carNameTv.setText(data.getBrand_name());
        holder.carTypeTv.setText(data.getSizes_name() + "  " + data.getModel_name());
        holder.carMileageTv.setText("行驶里程：" + data.getRoad_haul() + "km");
        // Holders are recycled, so the plate cells of the previous car must be cleared first, or
        // they would pile up.
        holder.platLayout.removeAllViews();
        // one view per plate character
        int index = 0;
        // For example, plate "AB123" gives five cells, holding "A", "B", "1", "2" and "3" in
        // order.
        while (index < data.getPlate_no().length()) {
            View view = activity.getLayoutInflater().inflate(R.layout.item_plat, null);
            TextView titleTv = (TextView) view.findViewById(R.id.title_tv);

            titleTv.setText(data.getPlate_no().substring(index, index + 1));
            index++;
            holder.platLayout.addView(view);
        }

        // Only if_default == 1 shows the badge. Both branches set the visibility so that a
        // recycled row does not keep the previous car's state.
        if (data.getIf_default()==1) {
            holder.defaultTv.setVisibility(View.VISIBLE);
        } else {
            holder.defaultTv.setVisibility(View.GONE);
        }


        // listener must be non-null, because this handler calls it directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, data, position);
            }
        });

    }


    /**
     * Looks up the row's views once per holder. The extra view does not contain these ids, so for
     * it every lookup gives null, and bindItem never touches them.
     */
    static class CarViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private TextView carNameTv;
        private TextView carTypeTv;
        private TextView carMileageTv;
        private TextView carPlateTv;
        private TextView defaultTv;
        private LinearLayout platLayout;

        public CarViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            carNameTv = (TextView) itemView.findViewById(R.id.car_name_tv);
            carTypeTv = (TextView) itemView.findViewById(R.id.car_type_tv);
            carMileageTv = (TextView) itemView.findViewById(R.id.car_mileage_tv);
            carPlateTv = (TextView) itemView.findViewById(R.id.car_plate_tv);
            defaultTv = (TextView) itemView.findViewById(R.id.default_tv);
            platLayout = (LinearLayout) itemView.findViewById(R.id.plat_ll);
        }
    }
}
