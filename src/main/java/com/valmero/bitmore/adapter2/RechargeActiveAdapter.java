/*
 * A RecyclerView adapter that shows recharge items as cards with a highlighted selection. If a
 * header view is set, it is appended as one extra row after the last item. getItemViewType,
 * getItemCount and createHolder all check headerView the same way, so the extra row gets the
 * header view and bindItem skips it. Taps go to the listener with the item and its bound position.
 */
package com.valmero.bitmore.adapter2;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.model.order.RechargeItem;

import java.util.List;

public class RechargeActiveAdapter extends RecyclerView.Adapter {
    List<RechargeItem> items;
    OnItemClickListener listener;
    /**
     * Defaults to 0, so the first item starts highlighted; the setter does not refresh rows, so
     * the caller must notify the adapter afterwards.
     */
    private int selectedPosition = 0;

    public static final int TYPE_FOOTER = 0;  //说明是带有Footer的
    public static final int TYPE_ITEM = 1;
    /**
     * Despite the name, this view is placed after the items, as the footer row.
     */
    private View headerView;

    public RechargeActiveAdapter(List<RechargeItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return TYPE_ITEM;
        } else if (position == items.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }

    }

    @Override
    public int getItemCount() {
        // Adds one row for the header view, matching the footer position in getItemViewType.
        return headerView == null ? items.size() : items.size() + 1;
    }

    public ActiveViewHolder createHolder(ViewGroup parent, int viewType) {
        View view;
        if (headerView != null && viewType == TYPE_FOOTER) {
            // The same View instance is reused as the footer, so it must not already have a
            // parent.
            view = headerView;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_active, parent, false);
        }

        return new ActiveViewHolder(view);
    }

    public void bindItem(final ActiveViewHolder holder, final int position) {
        // Returning here for the footer keeps items.get from reading index items.size().
        if (getItemViewType(position) == TYPE_FOOTER) return;

        final RechargeItem item = items.get(position);

        // Only tipTv is marked selected, so the highlight comes from that view's state drawable.
        if (selectedPosition == position) {
            holder.tipTv.setSelected(true);
        } else {
            holder.tipTv.setSelected(false);
        }
        // Notes are parsed as HTML, so markup in getNotes is rendered, not shown as text.
        holder.desTv.setText(Html.fromHtml("说明:" + item.getNotes()));
        holder.tipTv.setText("充值金额" + item.getMoney() + "元");
        holder.moneyTv.setText("¥" + item.getMoney());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time, which is stale if rows are
                // inserted without rebinding.
                listener.onItemClick(view, item, position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ActiveViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class ActiveViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View rootView;
        TextView tipTv;
        TextView moneyTv;
        TextView desTv;

        public ActiveViewHolder(View view) {
            super(view);
            this.itemView = view;
            rootView = itemView.findViewById(R.id.root_view);
            tipTv = (TextView) itemView.findViewById(R.id.tip_tv);
            moneyTv = (TextView) itemView.findViewById(R.id.money_tv);
            desTv = (TextView) itemView.findViewById(R.id.des_tv);
        }
    }

}
