/*
 * Shows the user's profit balance and lets them withdraw it. onResume fetches the account details
 * and writes profit_point to the label, so the figure refreshes whenever the screen returns to the
 * front, including after StatisticsOrderActivity. The withdraw button asks for confirmation first,
 * and only the positive button sends the request; a successful withdrawal reloads the details.
 */
package com.valmero.bitmore.activities.user.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.c.alert.AlertDialogBuilder;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

public class StatisticsActivity extends BaseActivity {
    /**
     * Refers to the view with id money_tv.
     */
    private TextView profitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
    }

    @Override
    protected void initUi() {
        super.initUi();
        profitTv = (TextView) findViewById(R.id.money_tv);
    }

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.statistics_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens StatisticsOrderActivity. Coming back passes through onResume, which
                // reloads the balance.
                normalIntent(StatisticsActivity.this, StatisticsOrderActivity.class);
            }
        });

        findViewById(R.id.withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialogBuilder(StatisticsActivity.this)
                        .setStyle(AlertDialogBuilder.Style.NORMAL)
                        .setTitle("提示")
                        .setMessage("是否确认提现！")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the positive button triggers the withdrawal; the negative
                                // handler does nothing.
                                requestWithdraw();
                            }
                        })
                        .setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
        });
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {

    }

    /**
     * 提现
     */
    private void requestWithdraw() {
        startLoading();
        // Sends null as the params, so no amount or other field is supplied from this screen.
        HttpManager.getExistingInstance().postFormData("membership/withdrawal", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                endLoading();
                ToastUtils.show("提现成功");
                // Reloads so the label shows the balance after the withdrawal.
                loadAccountDetails();
            }

            @Override
            public void onError(String error) {
                endLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here keeps the balance current each time the screen becomes visible.
        loadAccountDetails();
    }

    private void loadAccountDetails() {
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                AccountDetails details = JsonUtils.fromJson(response, AccountDetails.class);
                // If the reply does not parse into details, the label keeps its previous text.
                if (details != null) {
                    // A profit_point of 12.5, for example, is shown as 12.5 followed by 元.
                    profitTv.setText(details.getProfit_point() + "元");
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
