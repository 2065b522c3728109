/*
 * Wraps another RecyclerView adapter through HeaderRecyclerAdapter and decides which positions are
 * headers from the type of object at that index in a separately supplied list.
 */
package com.valmero.bitmore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.valmero.bitmore.model.MonthCardItem;
import com.valmero.bitmore.widget.recycler.wrapper.HeaderRecyclerAdapter;

import java.util.List;

public class ObjectListWrapperAdapter extends HeaderRecyclerAdapter {
    private List<Object> items;

    public ObjectListWrapperAdapter(Context context, RecyclerView.Adapter adapter) {
        super(context, adapter);
    }

    @Override
    public boolean isHeader(int position) {
        // Before setItems, or for a position past the end of the list, no position is a header;
        // otherwise only MonthCardItem entries are.
        if (items == null || items.size() <= position) return false;
        if (items.get(position) instanceof MonthCardItem) return true;
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * The list is kept by reference, so later changes to it are seen by isHeader.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }
}
