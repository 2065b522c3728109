package com.valmero.bitmore.widget.multitype.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row taps of a MultiTypeAdapter, whatever the item's class.
 */
public interface OnMultiItemClickListener {
    void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position);

    /**
     * Returns true when the long click was consumed.
     */
    boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position);
}
