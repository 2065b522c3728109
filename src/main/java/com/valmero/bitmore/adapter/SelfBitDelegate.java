/*
 * Item delegate that shows one ParkingLocation per row of item_self_bit: its name, battery
 * percentage and online status. Taps on the root view go to the ItemClickListener. Both branches
 * of each check set a colour, so a recycled row never keeps the previous item's colour.
 */
package com.valmero.bitmore.adapter;

import android.view.View;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;

public class SelfBitDelegate extends ItemDelegate<ParkingLocation> {
    private static final String TAG = "ItemHisMain";
    ItemClickListener listener;

    public SelfBitDelegate(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindItem(BaseViewHolder holder, final ParkingLocation item, final int position) {
        ((TextView) holder.findView(R.id.name_tv)).setText(item.getName());
        ((TextView) holder.findView(R.id.state_tv)).setText("当前电量：" + item.getElectric() + "%");
        // A battery below 20 is shown in the warning colour. For example, 19 gives bit_color2 and
        // 20 gives gray.
        if (item.getElectric()<20) {
            holder.setTextColor(R.id.state_tv, R.color.bit_color2);
        } else {
            holder.setTextColor(R.id.state_tv, R.color.gray);
        }

        // Only 0 means offline. Any other value, such as 1 or 2, is shown as online.
        if (item.getOnline()==0) {
            holder.setText(R.id.status_tv, "离线");
            holder.setTextColor(R.id.status_tv, R.color.font_gray);
        } else {
            holder.setText(R.id.status_tv, "在线");
            holder.setTextColor(R.id.status_tv, R.color.bit_color1);
        }

        holder.findView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item and the position captured when this row was last bound. listener
                // must be non-null.
                listener.onItemClick(item, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_self_bit;
    }

    public interface ItemClickListener {
        void onItemClick(ParkingLocation item, int position);
    }
}
