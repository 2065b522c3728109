/*
 * Shows a list of CarModel entries as rows of model names and reports taps to an
 * OnItemClickListener. RecyclerView calls onCreateViewHolder to inflate an item_displcement row,
 * wrapped in a DisplacementHolder that looks up its text view once, and onBindViewHolder to set
 * that row's name and click handler. The adapter keeps the caller's list itself, so getItemCount
 * and each bind read the list as it stands at that moment.
 */
package com.valmero.bitmore.adapters.brand;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.model.CarModel;
import com.valmero.bitmore.utils.LogUtil;

import java.util.List;

public class DisplacementAdapter extends RecyclerView.Adapter<DisplacementAdapter.DisplacementHolder> {
    private List<CarModel> items;
    private OnItemClickListener listener;
    private int selectedPosition;

    public DisplacementAdapter(List<CarModel> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public DisplacementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_displcement, parent, false);
        return new DisplacementHolder(view);
    }

    @Override
    public void onBindViewHolder(final DisplacementHolder holder, final int position) {
        CarModel item = items.get(position);
        LogUtil.log("onBindView", item.toString() + selectedPosition);
        holder.modelNameView.setText(item.getModelName());

        // A new handler is installed on every bind and replaces the one from the row's previous
        // item, so a recycled row reports the item it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.rootView, items.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DisplacementHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView modelNameView;

        public DisplacementHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            // The row layout must hold a TextView with id tv; otherwise binding the name fails.
            modelNameView = (TextView) itemView.findViewById(R.id.tv);
        }
    }
}
