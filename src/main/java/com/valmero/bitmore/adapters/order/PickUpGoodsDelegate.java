/*
 * Binds a goods card in a two-column pick-up list with quantity controls. The constructor fixes
 * pixel spacing and the picture height from the screen width; each bind sets mirrored margins by
 * column, the texts, a points line, the first picture, and the add and reduce icons from the
 * current count. Taps go to four listener methods: the name and picture call onImageClick, the
 * card root onItemClick, and the two buttons onAddClick and onReduceClick; the listener, not this
 * class, changes the count.
 */
package com.valmero.bitmore.adapters.order;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wmore.app.R;
import com.valmero.bitmore.model.Goods;
import com.valmero.bitmore.utils.MoneyUtils;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;

import java.math.BigDecimal;

public class PickUpGoodsDelegate extends ItemDelegate<Goods> {
    private static final String TAG = "ItemWalletHistory";


    Context context;
    OnPickUpGoodsClickListener listener;

    int smallSpacing;
    int largeSpacing;
    int itemHeight;

    public PickUpGoodsDelegate(Context context, OnPickUpGoodsClickListener listener) {
        this.context = context;
        this.listener = listener;

        smallSpacing = ScreenUtils.dpToPx(context, 5.0F);
        largeSpacing = ScreenUtils.dpToPx(context, 10.0F);
        int width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(context, 25.0F);

        // Half the screen width less 25 dp: if dpToPx(25) were 75 on a 1080-pixel screen, the
        // picture would be (1080 - 75) / 2 = 502 pixels high.
        itemHeight = width / 2;
    }


    @Override
    public void bindItem(BaseViewHolder holder, final Goods goods, final int position) {
        View root = holder.findView(R.id.root_view);
        int column = position % 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // The mirror of GoodsItemDelegate: each column gets the narrow margin at the screen edge
        // and the wide one toward its neighbour, giving 5 dp at the edges and a 20 dp gap between
        // columns.
        if (column == 0) {
            layoutParams.setMargins(smallSpacing, smallSpacing, largeSpacing, smallSpacing);
        } else {
            layoutParams.setMargins(largeSpacing, smallSpacing, smallSpacing, smallSpacing);
        }
        root.setLayoutParams(layoutParams);

        holder.findView(R.id.iv).getLayoutParams().height = itemHeight;

        holder.setText(R.id.num_tv, goods.getNum() + "");
        holder.setText(R.id.name_tv, goods.getName());
        holder.setText(R.id.msg_tv, goods.getContent());
        // Points are counted in hundredths of a yuan: 250 points gives 2.500 at scale 3. Rounded
        // down, 1 point gives 0.010.
        if (goods.getPoints() == 0)
            holder.setText(R.id.points_tv, "会员价，无积分");
        else
            holder.setText(R.id.points_tv, "赠送积分,可抵" +
                    MoneyUtils.format(new BigDecimal(goods.getPoints()).divide(new BigDecimal(100), 3, BigDecimal.ROUND_DOWN))
                    + "元");
        holder.setText(R.id.price_tv, goods.getShop_price());
        // Only the first picture URL is shown; a null or empty list sets an empty string as the
        // URI instead.
        if (goods.getPicture() != null && goods.getPicture().size() > 0) {
            ((SimpleDraweeView) holder.findView(R.id.iv)).setImageURI(goods.getPicture().get(0));
        } else
            ((SimpleDraweeView) holder.findView(R.id.iv)).setImageURI("");

        // The name and the picture both report onImageClick, while a tap elsewhere on the card
        // reaches the root's onItemClick.
        holder.setOnClickListener(R.id.name_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(goods, position);
            }
        });
        holder.findView(R.id.iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(goods, position);
            }
        });

        holder.setOnClickListener(R.id.root_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(goods, position);
            }
        });
        // The icons follow the range 0 to 99: a count of 0 shows ic_reduse_num1 for reduce, a
        // count of 99 or more shows ic_add_num1 for add, and counts in between show the other two.
        // Clicks are forwarded in every case.
        if (goods.getNum() > 0) {
            holder.setImageResource(R.id.reduse_iv, R.mipmap.ic_reduse_num);
        } else {
            holder.setImageResource(R.id.reduse_iv, R.mipmap.ic_reduse_num1);
        }
        if (goods.getNum() < 99) {
            holder.setImageResource(R.id.add_iv, R.mipmap.ic_add_num);
        } else {
            holder.setImageResource(R.id.add_iv, R.mipmap.ic_add_num1);
        }

        holder.setOnClickListener(R.id.add_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick(goods, position);
            }
        });
        holder.setOnClickListener(R.id.reduse_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReduceClick(goods, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_pick_up_goods;
    }

    public interface OnPickUpGoodsClickListener {
        void onItemClick(Goods goods, int position);

        void onReduceClick(Goods goods, int position);

        void onAddClick(Goods goods, int position);

        void onImageClick(Goods shops, int position);
    }
}
