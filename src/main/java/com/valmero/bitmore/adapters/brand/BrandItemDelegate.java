package com.valmero.bitmore.adapters.brand;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wmore.app.R;
import com.valmero.bitmore.model.CarBrand;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;

/**
 * Binds a CarBrand row: the brand icon, loaded by URL, and the brand name.
 */
public class BrandItemDelegate extends ItemDelegate<CarBrand> {

    @Override
    public void bindItem(BaseViewHolder holder, CarBrand brand, int position) {
        // The icon is a path appended to the API host; with a null icon the image view is cleared.
        if (brand.getIcon() != null)
            ((SimpleDraweeView) holder.findView(R.id.item_choose_brand_sdv)).setImageURI("https://api.example/" + brand.getIcon());
        else
            ((SimpleDraweeView) holder.findView(R.id.item_choose_brand_sdv)).setImageURI((String) null);
        ((TextView) holder.findView(R.id.item_choose_brand_tv)).setText(brand.getBrandName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_brand;
    }
}
