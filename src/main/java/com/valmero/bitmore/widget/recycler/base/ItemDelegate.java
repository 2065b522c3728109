package com.valmero.bitmore.widget.recycler.base;

import com.valmero.bitmore.adapters.generic.BaseViewHolder;

/**
 * Draws one item class in a MultiTypeAdapter: the row layout to inflate and how an item fills it.
 */
public abstract class ItemDelegate<T> {

    public abstract void bindItem(BaseViewHolder holder, T item, int position);

    public abstract int getLayoutId();
}
