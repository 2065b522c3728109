/*
 * Wraps another adapter in HeaderRecyclerAdapter and treats a position as a header when the entry
 * at that index in a separately supplied list is a String. Until setItems is called, no position
 * is a header.
 */
package com.valmero.bitmore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.valmero.bitmore.widget.recycler.wrapper.HeaderRecyclerAdapter;

import java.util.List;

public class HeaderAwareAdapter extends HeaderRecyclerAdapter {
    private List<Object> items;

    public HeaderAwareAdapter(Context context, RecyclerView.Adapter adapter) {
        super(context, adapter);
    }

    @Override
    public boolean isHeader(int position) {
        return items != null && items.get(position) instanceof String;


    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

}
