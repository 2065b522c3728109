/*
 * RecyclerView adapter over a list of EmptyBean, with an optional extra view after the last entry,
 * laid out like the car and order adapters. The extra view sits at position items.size() and
 * counts as one more item. It is used as the holder's view instead of inflating item_goods_detail.
 * bindItem looks up the bean for a position and writes nothing to the views.
 */
package com.valmero.bitmore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.EmptyBean;

import java.util.List;

public class HeaderItemAdapter extends RecyclerView.Adapter {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    List<EmptyBean> items;
    private ItemClickListener listener;
    private View headerView;


    public HeaderItemAdapter(List<EmptyBean> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setHeaderView(View headerView){
        this.headerView=headerView;
    }

    @Override
    public int getItemViewType(int position) {//设置Item的Type Header or Item
        if (headerView==null){
            return TYPE_ITEM;//直接返回item Type
        }
        // For example, with 2 items and an extra view, position 2 is the extra view and positions
        // 0 and 1 are items.
        if (position== items.size()){
            return  TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public  ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return  createItemViewHolder(parent,viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
          bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the extra view only when one has been set.
        return headerView==null? items.size():items.size()+1;


    }


    public interface ItemClickListener {
       void onItemClick(EmptyBean data, int position);
    }

    public  ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Both conditions are needed. Without an extra view, every type is TYPE_ITEM, so every row
        // gets a freshly inflated layout.
        if (headerView != null && viewType == TYPE_HEADER) {
            view = headerView;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_detail,
                    parent, false);
        }

        return new ItemViewHolder(view);
    }



    public void bindItem(final ItemViewHolder holder, final int position) {
        // Stops items.get(items.size()) from being called on the extra view's position.
        if (getItemViewType(position) == TYPE_HEADER) return;

        final EmptyBean data = items.get(position);
    }


    /**
     * The extra view does not contain these ids, so in its holder every field is null.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView orderNumTv;
        TextView statusTv;
        TextView addressTv,addressTv1;
        TextView dateTv;
        TextView moneyTv;
        TextView typeTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            orderNumTv = (TextView) itemView.findViewById(R.id.order_num_tv);
            statusTv = (TextView) itemView.findViewById(R.id.status_tv);
            addressTv = (TextView) itemView.findViewById(R.id.address_tv);
            addressTv1 = (TextView) itemView.findViewById(R.id.address_tv1);
            dateTv = (TextView) itemView.findViewById(R.id.date_tv);
            moneyTv = (TextView) itemView.findViewById(R.id.money_tv);
            typeTv = (TextView) itemView.findViewById(R.id.type_tv);
        }
    }
}
