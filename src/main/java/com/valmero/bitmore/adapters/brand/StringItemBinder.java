/*
 * Binds a plain String row by writing it into title_tv of item_brand_letter; it sets no click
 * listener, so header rows do nothing when tapped.
 */
package com.valmero.bitmore.adapters.brand;

import com.wmore.app.R;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;

/**
 * Group header row of the brand lists: the group's letter.
 */
public class StringItemBinder extends ItemDelegate<String> {

    @Override
    public void bindItem(BaseViewHolder holder, String title, int position) {
        holder.setText(R.id.title_tv, title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_brand_letter;
    }
}
