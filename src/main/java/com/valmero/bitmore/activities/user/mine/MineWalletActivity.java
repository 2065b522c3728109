/*
 * Displays the account balance and links to the recharge and history screens. loadBalance fetches
 * the balance from the account details endpoint on every resume, so it refreshes after the user
 * returns from recharging.
 */
package com.valmero.bitmore.activities.user.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.activities.WalletHistoryActivity;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

public class MineWalletActivity extends BaseActivity {

    private TextView balanceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_wallet);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void initUi() {
        super.initUi();
        balanceTv = findViewById(R.id.money_tv);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("我的钱包");
    }

    @Override
    protected void doConfig() {

    }

    /**
     * Public and taking a View, the form an android:onClick attribute calls. Opens the recharge
     * screen.
     */
    public void recharge(View view) {
        normalIntent(this, RechargeDiscountActivity.class);
    }

    /**
     * Same handler form as recharge; opens the wallet history screen.
     */
    public void history(View view) {
        normalIntent(this, WalletHistoryActivity.class);
    }

    private void loadBalance() {
        // The loading indicator starts here and ends on both the success and the error path.
        startLoading();
        HttpManager.getExistingInstance().postFormData(
                "app/account/details",
                null,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String data, String extra) {
                        AccountDetails detail = JsonUtils.fromJson(data, AccountDetails.class);
                        if (detail != null) {
                            // Only a parsed response updates the text; otherwise the previous
                            // balance stays on screen.
                            balanceTv.setText(detail.getUser_money());
                        }
                        endLoading();
                    }

                    @Override
                    public void onError(String errMsg) {
                        ToastUtils.show(errMsg, ToastUtils.TYPE_ERROR);
                        endLoading();
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }
}
