/*
 * RecyclerView adapter for parking orders, with an optional extra view after the last order. As in
 * the other list adapters, that view takes position orders.size() and adds one to the item count.
 * Each order row shows its number, a status label chosen from the numeric status, and the parking
 * lot title. It also shows the creation time, the paid amount, three fee parts formatted by
 * MoneyUtils, the machine name and the serial number. Taps on a row go to
 * OrderActionListener.onOrderClick.
 */
package com.valmero.bitmore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.utils.MoneyUtils;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    List<OrderBean> orders;
    private OrderActionListener listener;
    private View headerView;


    /**
     * The list is held by reference. listener must be non-null, because row taps call it directly.
     */
    public OrderAdapter(List<OrderBean> items, OrderActionListener listener) {
        this.orders = items;
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {//设置Item的Type Header or Item
        if (headerView == null) {
            return TYPE_ITEM;//直接返回item Type
        }
        // For example, with 5 orders and an extra view, position 5 is the extra view and the count
        // is 6.
        if (position == orders.size()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OrderViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return headerView == null ? orders.size() : orders.size() + 1;
    }


    /**
     * Implementers must provide all three callbacks. This adapter calls onOrderClick when a row is
     * tapped.
     */
    public interface OrderActionListener {
        void onOrderAction(OrderBean data, int position);

        void onOrderDelete(OrderBean data, int position);

        void onOrderClick(OrderBean data, int position);
    }

    public OrderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (headerView != null && viewType == TYPE_HEADER) {
            view = headerView;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order,
                    parent, false);
        }

        return new OrderViewHolder(view);
    }


    public void bindItem(final OrderViewHolder holder, final int position) {
        // Skips the extra view, which has no order behind it and does not contain the order row
        // ids.
        if (getItemViewType(position) == TYPE_HEADER) return;

        final OrderBean data = orders.get(position);
        holder.orderNumTv.setText("订单号：" + data.getOrder_sn());
        // Codes 0 to 7 alternate between a waiting label and an in-progress label across four
        // stages, and 8 marks the order as complete. Any other code, for example 9, keeps the
        // initial empty label.
        String status = "";
        switch (data.getStatus()) {
            case 0:
                status = "待停车出库";
                break;
            case 1:
                status = "停车出库中";
                break;
            case 2:
                status = "待停车入库";
                break;
            case 3:
                status = "停车入库中";
                break;
            case 4:
                status = "待取车出库";
                break;
            case 5:
                status = "取车出库中";
                break;
            case 6:
                status = "待取车入库";
                break;
            case 7:
                status = "取车入库中";
                break;
            case 8:
                status = "订单完成";
                break;
        }

        // Setting the fee block visible on every bind resets whatever visibility a recycled holder
        // had before.
        holder.feeLayout.setVisibility(View.VISIBLE);

        holder.statusTv.setText(status);
        holder.typeTv.setText("停车场：" + data.getTitle());
        holder.dateTv.setText(data.getCreate_time());
        // The paid amount is printed as stored, while the three fee parts below go through
        // MoneyUtils.format.
        holder.moneyTv.setText("¥" + data.getReal_amount());
        holder.moneyTv1.setText("¥" + MoneyUtils.format(data.getDuring_amount()));
        holder.moneyTv2.setText("¥" + MoneyUtils.format(data.getNight_amount()));
        holder.moneyTv3.setText("¥" + MoneyUtils.format(data.getSurcharge()));

        holder.addressTv.setText(data.getAutomat_name());
        holder.addressTv1.setText("NO." + data.getSerial_number());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderClick(data, position);
            }
        });

    }


    /**
     * Looks up the order row's views once per holder. For the extra view, every lookup returns
     * null.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        View itemView, feeLayout;
        TextView orderNumTv;
        TextView statusTv;
        TextView addressTv, addressTv1;
        TextView dateTv;
        TextView moneyTv, moneyTv1, moneyTv2, moneyTv3;
        TextView typeTv;

        public OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            orderNumTv = (TextView) itemView.findViewById(R.id.order_num_tv);
            statusTv = (TextView) itemView.findViewById(R.id.status_tv);
            addressTv = (TextView) itemView.findViewById(R.id.address_tv);
            addressTv1 = (TextView) itemView.findViewById(R.id.address_tv1);
            dateTv = (TextView) itemView.findViewById(R.id.date_tv);
            moneyTv = (TextView) itemView.findViewById(R.id.money_tv);
            typeTv = (TextView) itemView.findViewById(R.id.type_tv);

            feeLayout = itemView.findViewById(R.id.fee_ll);
            moneyTv1 = (TextView) itemView.findViewById(R.id.money_tv1);
            moneyTv2 = (TextView) itemView.findViewById(R.id.money_tv2);
            moneyTv3 = (TextView) itemView.findViewById(R.id.money_tv3);
        }
    }
}
