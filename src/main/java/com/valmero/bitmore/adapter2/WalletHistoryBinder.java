/*
 * Fills one wallet-history row from a WalletRecord: order number, date, amount paid and the bonus.
 * The bonus label and unit depend on the record type.
 */
package com.valmero.bitmore.adapter2;

import com.wmore.app.R;
import com.valmero.bitmore.model.order.WalletRecord;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;

public class WalletHistoryBinder extends ItemDelegate<WalletRecord> {

    private static final String TAG = "ItemWalletHistory";

    @Override
    public void bindItem(BaseViewHolder holder, WalletRecord data, int position) {
        holder.setText(R.id.order_num_tv, data.getOrder_sn());

        // Type "2" means the bonus is counted in parking-space days (giving "30天"); any other
        // type, including null, is shown as a money bonus with "¥".
        if ("2".equals(data.getType())) {
            holder.setText(R.id.reward_tv, data.getGive() + "天");
            holder.setText(R.id.tips_tv, "赠送车位使用天数:");
        } else {
            holder.setText(R.id.reward_tv, "¥" + data.getGive());
            holder.setText(R.id.tips_tv, "赠送金额:");
        }


        holder.setText(R.id.date_tv, data.getCreate_time());
        // The paid amount always gets the "¥" prefix, whatever the type.
        holder.setText(R.id.money_tv, "¥" + data.getMoney());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_wallet_history;
    }

}
