/*
 * getLayoutId names the item_food_title layout, and bindItem writes the category's protypename
 * into its title_tv view through the holder's cached lookup; the delegate keeps no per-row state,
 * so one instance can bind any number of title rows.
 */
package com.valmero.bitmore.adapters.order;

import android.content.Context;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.SpotCategory;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;

/**
 * Section title row that shows a SpotCategory's protypename.
 */
public class TitleItemDelegate extends ItemDelegate<SpotCategory> {
    private static final String TAG = "ItemHisMain";


    private Context context;

    @Override
    public void bindItem(BaseViewHolder holder,final SpotCategory category,final int position) {
        ((TextView)holder.findView(R.id.title_tv)).setText(category.getProtypename());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_food_title;
    }
}
