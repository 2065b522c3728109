/*
 * Binds one parking spot row from its deploy code and the screen mode given as orderType. The
 * switch maps the code to an icon, status text, colour and button background and decides whether
 * the spot is bookable; orderType then picks the button label and the state line. A tap anywhere
 * on the row reports the spot and its position to OnSpotClickListener.
 */
package com.valmero.bitmore.adapters.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;

public class ParkingSpotDelegate extends ItemDelegate<ParkingLocation> {
    private static final String TAG = "ItemHisMain";

    OnSpotClickListener listener;
    private String orderType;

    public ParkingSpotDelegate(String orderType, OnSpotClickListener listener) {
        this.listener = listener;
        this.orderType = orderType;
    }

    @Override
    public void bindItem(BaseViewHolder holder, final ParkingLocation item, final int position) {
        ((TextView) holder.findView(R.id.food_tv)).setText(item.getName());
        // Starts as 不可预定 (not bookable); only code "0" and unknown codes change it to 可预定
        // (bookable).
        String state_type = "不可预定";
        // Example: serial 12 with deploy "1" gives "NO.12 状态：使用中" (status: in use).
        String name = "NO." + item.getSerial_number() + " 状态：";
        // A switch on a String throws NullPointerException when getDeploy() returns null.
        switch (item.getDeploy()) {
            // "0" is free (空闲) and the only code shown in bit_color1 with the orange button; "1"
            // in use, "2" reserved and "3" faulty all use bit_color2 and the gray button.
            case "0":
                name += "空闲";
                ((ImageView) holder.findView(R.id.parking_iv)).setImageResource(R.mipmap.ic_parking1);
                holder.setText(R.id.status_tv, "空闲");
                holder.setTextColor(R.id.status_tv, R.color.bit_color1);

                holder.setBackgroundRes(R.id.order_tv, R.drawable.shape_park_orange);

                state_type = "可预定";
                break;
            case "1":
                name += "使用中";
                ((ImageView) holder.findView(R.id.parking_iv)).setImageResource(R.mipmap.ic_parking2);
                holder.setText(R.id.status_tv, "使用中");
                holder.setTextColor(R.id.status_tv, R.color.bit_color2);

                holder.setBackgroundRes(R.id.order_tv, R.drawable.shape_park_gray);
                break;
            case "2":
                name += "预定中";
                ((ImageView) holder.findView(R.id.parking_iv)).setImageResource(R.mipmap.ic_parking2);
                holder.setText(R.id.status_tv, "预订中");
                holder.setTextColor(R.id.status_tv, R.color.bit_color2);

                holder.setBackgroundRes(R.id.order_tv, R.drawable.shape_park_gray);
                break;
            case "3":
                name += "故障";
                ((ImageView) holder.findView(R.id.parking_iv)).setImageResource(R.mipmap.ic_parking1);
                holder.setText(R.id.status_tv, "故障");
                holder.setTextColor(R.id.status_tv, R.color.bit_color2);

                holder.setBackgroundRes(R.id.order_tv, R.drawable.shape_park_gray);
                break;
            // An unknown code counts as bookable but sets no icon, status text, colour or
            // background, so those keep what the row last showed.
            default:
                state_type = "可预定";
                break;
        }

        // In "order" mode the button reads 预定 (reserve) and the state line shows the bookable
        // flag; any other mode shows 停车 (park) and 自助停车 (self-service parking).
        if ("order".equals(orderType)) {
            holder.setVisible(R.id.money_ll, false);
            holder.setText(R.id.order_tv, "预定");
            holder.setText(R.id.state, state_type);
        } else {
            holder.setVisible(R.id.money_ll, false);
            holder.setText(R.id.order_tv, "停车");
            holder.setText(R.id.state, "自助停车");
        }
        ((TextView) holder.findView(R.id.distance_tv)).setText(item.getShop_price() + "");
        ((TextView) holder.findView(R.id.state_tv)).setText(name);
        holder.findView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, position);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_food;
    }

    public interface OnSpotClickListener {
        void onItemClick(ParkingLocation item, int position);
    }
}
