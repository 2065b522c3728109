/*
 * Lists SpotCategory names as menu rows and marks one row as selected. onBindViewHolder compares
 * each position with selectedPosition; setSelectedPosition only stores the value, so the caller
 * must notify the adapter, for example for the old and the new row, before the highlight moves.
 * Taps are forwarded with the row view, the category and its position.
 */
package com.valmero.bitmore.adapters.order;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.model.SpotCategory;

import java.util.List;

/**
 * Menu of SpotCategory names with one highlighted row at selectedPosition, which starts at 0.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    List<SpotCategory> items;
    private OnItemClickListener listener;
    private int selectedPosition;

    public MenuAdapter(List<SpotCategory> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_menu, parent, false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(final MenuHolder holder, final int position) {
        SpotCategory item = items.get(position);
        holder.nameView.setText(item.getProtypename());
        // Both branches set both states, because a recycled holder may still show the previous
        // row's selection.
        if (selectedPosition == position) {
            holder.selectedIndicator.setEnabled(false);
            holder.nameView.setSelected(true);
        } else {
            holder.selectedIndicator.setEnabled(true);
            holder.nameView.setSelected(false);
        }
        // With no listener no click handler is attached, so rows ignore taps.
        if (listener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category is read from the list at click time, using the position
                    // captured at bind time.
                    listener.onItemClick(holder.rootView, items.get(position), position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        View selectedIndicator;

        public MenuHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) rootView.findViewById(R.id.menu_tv);
            // The indicator is a plain View with id item_view, used only through its enabled
            // state.
            selectedIndicator = rootView.findViewById(R.id.item_view);
        }
    }
}
