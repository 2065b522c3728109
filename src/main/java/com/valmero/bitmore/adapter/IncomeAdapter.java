/*
 * Shows a list of income records in a RecyclerView, each as a profit-sharing or withdrawal entry
 * with its order number, review status, time and amount. The caller passes the record list to the
 * constructor and must call setActivity before any row is bound, because binding reads colors
 * through it. An optional view given to setHeaderView adds one extra position after the last
 * record. getItemCount and getItemViewType decide where that view sits, onCreateViewHolder reuses
 * it or inflates a row layout, and onBindViewHolder fills only the record rows.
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

public class IncomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_ITEM = 1;    //说明是不带有header和footer的
    private Activity activity;
    /**
     * Held by reference, so getItemCount and binding see later changes to the list; the adapter
     * must still be notified for the RecyclerView to redraw.
     */
    List<OrderListResponse2.OrderListItem> records;
    private IncomeActionListener listener;

    /**
     * When non-null, this view takes one extra position placed after every record rather than
     * before them.
     */
    private View headerView;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public IncomeAdapter(List<OrderListResponse2.OrderListItem> records, IncomeActionListener listener){
        this.records = records;
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) return TYPE_ITEM;
        // The extra view sits at index records.size(): with 3 records, positions 0 to 2 are rows
        // and position 3 is this view.
        if (position == records.size()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIncomeViewHolder(parent, viewType);
    }

    public IncomeViewHolder createIncomeViewHolder(ViewGroup parent, int viewType){
        View itemView = null;
        // The given header instance itself becomes the holder's view and is not inflated again;
        // every other type gets a fresh item_order_statistics row.
        if(headerView != null && viewType == TYPE_HEADER){
            itemView = headerView;
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_statistics, parent,false);
        }

        return new IncomeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindIncomeViewHolder((IncomeViewHolder) holder, position);
    }

    public void bindIncomeViewHolder(final IncomeViewHolder holder, int position){
        //如果是最后一个position，则不需要给控件赋值，也无需处理事件监听
        if(getItemViewType(position) == TYPE_HEADER) return;
        // Only positions below records.size() reach this line, since the extra position returned
        // above.
        final OrderListResponse2.OrderListItem record = records.get(position);
        String status = "";
        // Holders are recycled, so gray is set first; without it a row reused from a pending
        // record would stay orange.
        holder.statusText.setTextColor(activity.getResources().getColor(R.color.font_gray));
        // Type "1" marks a profit-sharing record, and any other type is labelled as a withdrawal.
        // Both branches map stated "0" to pending review in orange, "1" to completed and "2" to
        // rejected, and any other value leaves the status blank in gray.
        if("1".equals(record.getType())){
            switch (record.getStated()){
                case "0":{
                    holder.statusText.setTextColor(activity.getResources().getColor(R.color.base_orange));
                    status = "待审核";
                    break;
                }
                case "1":
                    status = "已完成";
                    break;
                case "2":
                    status = "被驳回";
                    break;
            }
            holder.orderNumText.setText("分润订单："+record.getOrder_sn());
            holder.timeLabel.setText("分润时间:");
            holder.amountLabel.setText("分润金额:");
        }else{
            holder.orderNumText.setText("提现订单："+record.getOrder_sn());
            holder.timeLabel.setText("提现时间:");
            holder.amountLabel.setText("提现金额:");
            switch (record.getStated()){
                case "0":{
                    holder.statusText.setTextColor(activity.getResources().getColor(R.color.base_orange));
                    status = "待审核";
                    break;
                }
                case "1":
                    status = "已完成";
                    break;
                case "2":
                    status = "被驳回";
                    break;
            }
        }

        holder.statusText.setText(status);
        holder.dateText.setText(record.getCreated_at());
        // The amount is shown as returned, prefixed by the yuan sign, with no number formatting.
        holder.amountText.setText("¥"+record.getAmount());
    }

    @Override
    public int getItemCount() {
        return headerView == null ? records.size() : records.size() + 1;
    }

    static class IncomeViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView orderNumText;
        TextView statusText;
        TextView dateText;
        TextView amountText;
        TextView timeLabel;
        TextView amountLabel;

        public IncomeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            orderNumText = (TextView) itemView.findViewById(R.id.order_num_tv);
            statusText = (TextView) itemView.findViewById(R.id.status_tv);
            dateText = (TextView) itemView.findViewById(R.id.date_tv);
            amountText = (TextView) itemView.findViewById(R.id.money_tv);
            timeLabel = (TextView) itemView.findViewById(R.id.tips1);
            amountLabel = (TextView) itemView.findViewById(R.id.tips2);
        }
    }


    public interface IncomeActionListener {
        void onPrimaryAction(OrderBean model, int position);
        void onSecondaryAction(OrderBean model, int position);
        void onTertiaryAction(OrderBean model, int position);
    }
}
