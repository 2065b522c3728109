/*
 * Shows monthly parking card orders in a RecyclerView, one row each with order number, payment
 * status, pay time, paid amount, parking lot, day count, card price and plate number. The list is
 * passed in the constructor. An optional view set through setHeaderView takes one position after
 * the last card, is handed to its holder unchanged and is skipped by binding. Binding here reads
 * no resources, so it does not depend on setActivity.
 */
package com.valmero.bitmore.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.model.order.OrderListResponse2;

import java.util.List;

public class MonthCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_ITEM = 1;    //说明是不带有header和footer的
    private Activity activity;
    /**
     * Read directly by the count and by binding; the list is not copied.
     */
    List<OrderListResponse2.OrderListItem> monthCards;
    private MonthCardActionListener listener;

    private View headerView;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public MonthCardAdapter(List<OrderListResponse2.OrderListItem> monthCards, MonthCardAdapter.MonthCardActionListener listener){
        this.monthCards = monthCards;
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) return TYPE_ITEM;
        // With 5 cards and a header view, getItemCount gives 6 and only position 5 returns
        // TYPE_HEADER.
        if (position == monthCards.size()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMonthCardViewHolder(parent, viewType);
    }

    public MonthCardViewHolder createMonthCardViewHolder(ViewGroup parent, int viewType){
        View itemView = null;
        // The header instance goes to the holder as is; every other type inflates item_order_one,
        // whose ids the holder constructor looks up.
        if(headerView != null && viewType == TYPE_HEADER){
            itemView = headerView;
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_one, parent,false);
        }

        return new MonthCardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindMonthCardViewHolder((MonthCardViewHolder) holder, position);
    }

    public void bindMonthCardViewHolder(final MonthCardViewHolder holder, int position){
        //如果是最后一个position，则不需要给控件赋值，也无需处理事件监听
        if(getItemViewType(position) == TYPE_HEADER) return;
        final OrderListResponse2.OrderListItem monthCard = monthCards.get(position);

        holder.orderNumText.setText("订单号："+monthCard.getOrder_sn());
        String orderStatus;
        // pay_status "0" and "1" both read as unpaid, "2" as paid, and any other string as an
        // empty status.
        switch (monthCard.getPay_status()) {
            case "0":
            case "1":
                orderStatus = "未支付";
                break;
            case "2":
                orderStatus = "支付完成";
                break;
            default:
                orderStatus = "";
        }
        holder.statusText.setText(orderStatus);
        holder.payTimeText.setText(monthCard.getPay_time());
        // real_amount is the paid total shown with the yuan sign, while month_amount below is
        // suffixed with the yuan word and month_day with the word for days.
        holder.amountText.setText("¥"+monthCard.getReal_amount());
        holder.parkingNameText.setText(monthCard.getParking_name());
        holder.monthDayText.setText(monthCard.getMonth_day()+"天");
        holder.monthAmountText.setText(monthCard.getMonth_amount()+"元");
        holder.plateNoText.setText(monthCard.getPlate_no());
    }

    @Override
    public int getItemCount() {
        return headerView == null ? monthCards.size() : monthCards.size() + 1;
    }

    static class MonthCardViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView orderNumText;
        TextView statusText;
        TextView payTimeText;
        TextView amountText;
        TextView parkingNameText;
        TextView monthDayText;
        TextView monthAmountText;
        TextView plateNoText;

        public MonthCardViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            orderNumText = (TextView) itemView.findViewById(R.id.order_num_tv);
            statusText = (TextView) itemView.findViewById(R.id.status_tv);
            // The layout's generic ids are mapped here: date_tv holds the pay time, and tv1 to tv4
            // hold parking name, days, card price and plate.
            payTimeText = (TextView) itemView.findViewById(R.id.date_tv);
            amountText = (TextView) itemView.findViewById(R.id.money_tv);
            parkingNameText = (TextView) itemView.findViewById(R.id.tv1);
            monthDayText = (TextView) itemView.findViewById(R.id.tv2);
            monthAmountText = (TextView) itemView.findViewById(R.id.tv3);
            plateNoText = (TextView) itemView.findViewById(R.id.tv4);
        }
    }


    public interface MonthCardActionListener {
        void onPrimaryAction(OrderBean model, int position);
        void onSecondaryAction(OrderBean model, int position);
        void onTertiaryAction(OrderBean model, int position);
    }
}
