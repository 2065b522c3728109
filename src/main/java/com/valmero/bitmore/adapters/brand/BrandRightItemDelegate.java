/*
 * Fills a car-series row: bindItem logs the bound CarSeries, then writes its series name into the
 * model_tv text view of the item_brand_right layout that getLayoutId names, reaching the view
 * through the holder's cached findView lookup.
 */
package com.valmero.bitmore.adapters.brand;

import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.CarSeries;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;

public class BrandRightItemDelegate extends ItemDelegate<CarSeries> {

    @Override
    public void bindItem(BaseViewHolder holder, CarSeries seriesObject, int position) {
        LogUtil.log("item", seriesObject.toString());
        ((TextView) holder.findView(R.id.model_tv)).setText(seriesObject.getSeriesName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_brand_right;
    }
}
