/*
 * Binds Goods cells laid out two per row: the margins depend on whether the position is even or
 * odd, and the picture's height is fixed from the screen width. Pixel sizes are worked out once in
 * the constructor and reused by every bind, and a tap on the cell's root is passed to
 * OnGoodsClickListener with the goods and its position.
 */
package com.valmero.bitmore.adapters.order;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wmore.app.R;
import com.valmero.bitmore.model.Goods;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;

public class GoodsItemDelegate extends ItemDelegate<Goods> {


    private static final String TAG = "ItemGoods";
    Context context;
    OnGoodsClickListener listener;

    int smallSpacing;
    int largeSpacing;
    int itemWidth;

    public GoodsItemDelegate(Context context, OnGoodsClickListener listener) {
        this.context = context;
        this.listener = listener;
        smallSpacing = ScreenUtils.dpToPx(context, 5.0F);
        largeSpacing = ScreenUtils.dpToPx(context, 10.0F);

        int width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(context, 25.0F);
        // A third of the screen width less 25 dp: if dpToPx(25) were 75 on a 1080-pixel screen,
        // itemWidth would be (1080 - 75) / 3 = 335.
        itemWidth = width / 3;
    }


    @Override
    public void bindItem(BaseViewHolder holder,final Goods goods,final int position) {
        View root = holder.findView(R.id.root_view);
        int column = position % 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        ((SimpleDraweeView) holder.findView(R.id.iv)).setImageURI("http://t14.baidu.com/it/u=2873941845,3473807425&fm=224&app=112&f=JPEG?w=500&h=500");

        // Even positions get the wide margin on the left and odd ones on the right, so each outer
        // edge gets 10 dp, matching the 5 + 5 dp gap between the pair.
        if (column == 0) {
            layoutParams.setMargins(largeSpacing, smallSpacing, smallSpacing, smallSpacing);
        } else {
            layoutParams.setMargins(smallSpacing, smallSpacing, largeSpacing, smallSpacing);
        }
        root.setLayoutParams(layoutParams);


        holder.findView(R.id.iv).getLayoutParams().height = itemWidth;
        holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGoodsClick(goods, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods;
    }

    public interface OnGoodsClickListener {
        void onGoodsClick(Goods goods, int position);
    }
}
