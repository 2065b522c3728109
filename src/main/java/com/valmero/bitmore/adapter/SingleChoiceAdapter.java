/*
 * Shows a list of strings as tappable rows and reports which one was tapped to the listener given
 * in the constructor. An optional view from setHeaderView adds one position after the last string.
 * That view is used directly as the row and left unbound, so it gets no click handler.
 */
package com.valmero.bitmore.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wmore.app.R;

import java.util.List;

public class SingleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_ITEM = 1;    //说明是不带有header和footer的
    List<String> items;
    OnItemClickListener listener;

    private View headerView;

    public SingleChoiceAdapter(List<String> items, OnItemClickListener listener){
        this.items = items;
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) return TYPE_ITEM;
        // With 4 strings and a header view, positions 0 to 3 are labels and position 4 is the
        // extra view.
        if (position == items.size()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSingleChoiceViewHolder(parent, viewType);
    }

    public SingleChoiceViewHolder createSingleChoiceViewHolder(ViewGroup parent, int viewType){
        View itemView = null;
        if(headerView != null && viewType == TYPE_HEADER){
            itemView = headerView;
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_choose, parent,false);
        }

        return new SingleChoiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindSingleChoiceViewHolder((SingleChoiceViewHolder) holder, position);
    }

    public void bindSingleChoiceViewHolder(final SingleChoiceViewHolder holder, final int position){
        //如果是最后一个position，则不需要给控件赋值，也无需处理事件监听
        if(getItemViewType(position) == TYPE_HEADER) return;
        final String label = items.get(position);

        holder.labelText.setText(label);
        // A new click listener replaces any set by an earlier bind of this recycled holder. It
        // reports the label and position captured at bind time, so a list change without rebinding
        // still reports the old position.
        holder.labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, label, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return headerView == null ? items.size() : items.size() + 1;
    }

    static class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView labelText;

        public SingleChoiceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // item_single_choose must contain item_choose_tv; only that view, not the whole row,
            // receives clicks.
            labelText = (TextView) itemView.findViewById(R.id.item_choose_tv);
        }
    }
}
