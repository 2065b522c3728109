/*
 * Binds the header row of a parking order: machine name, wallet, plate, parking time, user points,
 * and either the amount due or the free-vehicle status. Nothing is bound unless automat_name is
 * present. The jiaofei_pay button opens PayParkingActivity directly with the order, while the
 * pay_ll area reports to OnParkingPayClickListener instead.
 */
package com.valmero.bitmore.adapters.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.wmore.app.R;
import com.valmero.bitmore.activities.user.PayParkingActivity;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.utils.MoneyUtils;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;

public class ParkingHeaderDelegate extends ItemDelegate<OrderBean> {
    Context context;
    OnParkingPayClickListener listener;

    public ParkingHeaderDelegate(Context context, OnParkingPayClickListener listener) {
        this.context = context;

        this.listener = listener;
    }


    @Override
    public void bindItem(BaseViewHolder holder, final OrderBean orderBean, final int position) {
        if (orderBean.getAutomat_name() != null) {
            // The free case needs both is_free equal to "2" and a positive free_deadline; is_free
            // "2" with a deadline of 0 falls through to the paid display.
            if ("2".equals(orderBean.getIs_free()) && orderBean.getFree_deadline() > 0) {
                // 免费车辆 (free vehicle) replaces both amount fields, and the unit and yuan_tv labels
                // are hidden.
                holder.setText(R.id.parking_money_tv, "免费车辆");
                holder.setText(R.id.need_pay, "免费车辆");
                holder.setVisible(R.id.unit,false);
                holder.setVisible(R.id.yuan_tv,false);

                // The deduction fields are reused for the remaining days of a yearly or monthly
                // plan: a deadline of 30 shows "30" followed by 天 (days).
                holder.setText(R.id.delay_date_tv, orderBean.getFree_deadline() + "");
                holder.setText(R.id.reduce_tips_tv, "包年 (或月) 剩余天数");
                holder.setText(R.id.reduce_unit_tv, "天");
                holder.setVisible(R.id.mianfei_show, true);
            } else {
                // Each branch sets every view the other one changes, so a recycled row never mixes
                // free and paid text.
                holder.setText(R.id.need_pay, orderBean.getPay_amount());
                holder.setText(R.id.parking_money_tv, orderBean.getDate_amount());
                holder.setVisible(R.id.unit,true);
                holder.setVisible(R.id.yuan_tv,true);

                holder.setText(R.id.delay_date_tv, MoneyUtils.format(orderBean.getDeduction_amount()));
                holder.setText(R.id.reduce_tips_tv, "减免");
                holder.setText(R.id.reduce_unit_tv, "元");
                holder.setVisible(R.id.mianfei_show, false);
            }

            holder.setOnClickListener(R.id.jiaofei_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PayParkingActivity.class);
                    // The order travels under the key "bean"; this putExtra overload requires
                    // OrderBean to be Serializable or Parcelable.
                    intent.putExtra("bean", orderBean);
                    context.startActivity(intent);
                }
            });
            holder.setText(R.id.reduse_tv, orderBean.getUser_point());

            holder.setText(R.id.bit_tv, orderBean.getAutomat_name());
            holder.setText(R.id.wallet_tv, orderBean.getWallet());
            holder.setText(R.id.parking_tv1, orderBean.getPlate_no());
            holder.setText(R.id.parking_time_tv, orderBean.getDate());
            holder.setOnClickListener(R.id.pay_ll, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPayClick(orderBean, position);
                }
            });
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.item_pick_up_header;
    }

    public interface OnParkingPayClickListener {
        void onPayClick(OrderBean orderBean, int position);
    }
}
