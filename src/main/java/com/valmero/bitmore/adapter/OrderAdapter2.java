/*
 * Shows goods orders in a RecyclerView, each row with order number, a colored status, creation
 * date and one nested line per ordered goods item. The order list comes through the constructor.
 * setActivity must be called before binding, since binding reads colors and inflates the goods
 * lines through that activity. An optional view from setHeaderView counts as one extra position
 * after the last order, is handed to the holder unchanged and is skipped by binding.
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
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.model.order.OrderListResponse;

import java.util.List;

public class OrderAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_ITEM = 1;    //说明是不带有header和footer的
    private Activity activity;
    List<OrderListResponse.Order> orders;
    private OnOrderActionListener listener;

    private View headerView;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public OrderAdapter2(List<OrderListResponse.Order> orders, OnOrderActionListener listener){
        this.orders = orders;
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) return TYPE_ITEM;
        // The extra view's index equals orders.size(), so with 2 orders it sits at position 2 and
        // getItemCount returns 3.
        if (position == orders.size()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType){
        View itemView = null;
        if(headerView != null && viewType == TYPE_HEADER){
            itemView = headerView;
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent,false);
        }

        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindOrderViewHolder((OrderViewHolder) holder, position);
    }

    public void bindOrderViewHolder(final OrderViewHolder holder, int position){
        //如果是最后一个position，则不需要给控件赋值，也无需处理事件监听
        if(getItemViewType(position) == TYPE_HEADER) return;
        final OrderListResponse.Order order = orders.get(position);

        holder.orderNumText.setText("订单号："+order.getOrder_sn());
        // Gray is set before the switch because a recycled holder may still carry the orange of an
        // earlier row.
        holder.statusText.setTextColor(activity.getResources().getColor(R.color.base_gray));
        String order_status_text = "";
        // Status 0 shows orange, reading awaiting pickup when pay_status is 1 and refunded
        // otherwise; status 1 shows completed in gray; any other status leaves an empty gray
        // label.
        switch (order.getOrder_status()) {
            case 0: {
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.base_orange));
                order_status_text = order.getPay_status()==1 ? "待取货" : "已退款";
            }
                break;
            case 1:
                order_status_text = "已完成";
                break;
        }
        holder.statusText.setText(order_status_text);
        holder.dateText.setText(order.getCreated_at());
        // The money, second address and type views of the item_order layout are hidden, and the
        // address label is reused as a goods heading.
        holder.moneyText.setVisibility(View.GONE);
        holder.addressText.setText("商品");
        holder.addressText2.setVisibility(View.GONE);
        // Clearing first keeps a recycled holder from stacking the previous order's goods lines
        // above this order's.
        holder.goodsLayout.removeAllViews();
        for (int i = 0; i < order.getGoods().size(); i++) {
            OrderListResponse.Order.OrderGoods goods = order.getGoods().get(i);
            // Inflated with no parent, so layout_goods's root layout attributes are ignored and
            // addView gives the line the LinearLayout's default parameters.
            View v = activity.getLayoutInflater().inflate(R.layout.layout_goods, null);
            TextView name = (TextView) v.findViewById(R.id.name_tv);
            TextView price = (TextView) v.findViewById(R.id.price_tv);
            // Each line shows the name followed by X and the quantity, with the shop price in its
            // own view.
            name.setText(goods.getName()+"    X"+goods.getNum());
            price.setText("¥"+goods.getShop_price());
            holder.goodsLayout.addView(v);
        }
        holder.typeText.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return headerView == null ? orders.size() : orders.size() + 1;
    }

    static class OrderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView orderNumText;
        TextView statusText;
        TextView addressText;
        TextView addressText2;
        TextView dateText;
        TextView moneyText;
        TextView typeText;
        LinearLayout goodsLayout;

        public OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            orderNumText = (TextView) itemView.findViewById(R.id.order_num_tv);
            statusText = (TextView) itemView.findViewById(R.id.status_tv);
            addressText = (TextView) itemView.findViewById(R.id.address_tv);
            addressText2 = (TextView) itemView.findViewById(R.id.address_tv1);
            dateText = (TextView) itemView.findViewById(R.id.date_tv);
            moneyText = (TextView) itemView.findViewById(R.id.money_tv);
            typeText = (TextView) itemView.findViewById(R.id.type_tv);
            goodsLayout = (LinearLayout) itemView.findViewById(R.id.goods_ll);
        }
    }


    public interface OnOrderActionListener {
        void onPrimaryAction(OrderBean model, int position);
        void onSecondaryAction(OrderBean model, int position);
        void onTertiaryAction(OrderBean model, int position);
    }
}
