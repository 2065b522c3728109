/*
 * Supplies the rows of the bottom sheet list from a list it shares with the builder, inflating one
 * text row per entry. Each row's background depends on where the row sits, so a lone row, the
 * first, the last and the middle rows get different drawables. A click is passed to the single
 * outside listener together with the holder's current layout position.
 */
package com.c.alert;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * bottom类型 alert adapter
 */
public class AlertItemAdapter extends RecyclerView.Adapter {

    /**
     * Same list instance that the builder adds to; the constructor does not copy it.
     */
    private List<AlertItem> items;
    private Context context;
    private OnAdapterItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AlertItemAdapter(Context context, List<AlertItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnAdapterItemClickListener listener) {
        this.listener = listener;
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_alert_view_bottom, parent, false);
        return new ItemHolder(view);
    }

    /**
     * A click handler is attached only if a listener was set before binding; rows bound without
     * one get no handler until they are bound again.
     */
    public void bindItem(final ItemHolder holder,final int position) {

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position when the click happens rather than using the bound one,
                    // which may have shifted since binding.
                    int layoutPosition = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, layoutPosition);
                }
            });
        }

        AlertItem item = items.get(position);

        // Example: with three items, position 0 gets the top drawable, 1 the middle and 2 the
        // bottom; a single item gets the single drawable.
        if (items.size() == 1) {
            holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.alert_bottom_single2_selector));
        } else if (position == 0) {
            holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.alert_bottom_top2_selector));
        } else if (position == items.size() - 1) {
            holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.alert_bottom_bottom2_selector));
        } else {
            holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.alert_bottom_middle2_selector));
        }
        holder.textView.setText(item.text);
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        ItemHolder(View itemView) {
            super(itemView);
            this.textView = itemView.findViewById(R.id.tv_text);
        }
    }

    public interface OnAdapterItemClickListener {
        void onItemClick(View itemView, int position);
    }

}
