/*
 * Lets the user pay a typed-in make-up parking amount for their default car, by WeChat or Alipay.
 * On start, loadPlateInfo fetches the default car into plateInfo and shows its plate. Tapping
 * pay_tv opens the payment panel, and the pay button sends the request through the method matching
 * payType; both methods post to v_shop/make-goods and pass the server's reply to a payment helper.
 * The Alipay outcome comes back through payHandler and the WeChat outcome through
 * onEventMainThread; on success either path finishes the activity.
 */
package com.valmero.bitmore.activities.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.AlipayOrder;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.WxPayInfo;
import com.valmero.bitmore.model.event.WxEvent;
import com.valmero.bitmore.model.order.AlipayResult;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.pay.AlipayHelper;
import com.valmero.bitmore.utils.pay.WxPayHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 补交停车费
 */
public class PayBujiaoActivity extends BaseActivity implements View.OnClickListener {


    private TextView plateNoTv;
    private EditText moneyEt;
    private TextView payTv;

    private View payPanel;
    private View wxLayout;
    private View aliLayout;
    private TextView wxTv;
    private TextView aliTv;
    private Button payBtn;

    /**
     * These are the only two values that setPayType and the pay button switch act on; any other
     * string selects neither row and sends no request.
     */
    private static final String WX_TYPE = "wx";
    private static final String ALI_TYPE = "ali";

    /**
     * Starts as WeChat and is set back to WeChat each time pay_tv opens the panel, so an earlier
     * Alipay choice does not carry over.
     */
    private String payType = WX_TYPE;

    /**
     * Receives the Alipay outcome, because submitAliPay passes this handler to AlipayHelper.pay.
     * Only messages with what == 1 are handled, and their obj is cast to the String map that
     * AlipayResult is built from. The no-argument Handler binds to the looper of the thread
     * creating the activity, so the toasts and finish() run there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功");
                        finish();
                    } else {
                        ToastUtils.show(payResult.getMemo(), ToastUtils.TYPE_ERROR);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bujiao);
    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void initUi() {
        super.initUi();
        // tv1 shows the plate number that loadPlateInfo fills in once the default car arrives.
        plateNoTv = (TextView) findViewById(R.id.tv1);
        moneyEt = (EditText) findViewById(R.id.money_et);
        payTv = (TextView) findViewById(R.id.pay_tv);

        payPanel = findViewById(R.id.pay_view);
        wxLayout = findViewById(R.id.wx_ll);
        aliLayout = findViewById(R.id.ali_ll);
        wxTv = (TextView) findViewById(R.id.wx_tv);
        aliTv = (TextView) findViewById(R.id.ali_tv);
        payBtn = (Button) findViewById(R.id.pay_btn);
    }

    @Override
    protected void initListener() {
        super.initListener();
        payTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel opens only for an amount that StringUtils.isValidAmount accepts; an
                // invalid amount makes the tap do nothing, with no message.
                if (StringUtils.isValidAmount(moneyEt.getText().toString())) {
                    setPayType(WX_TYPE);
                    payPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        // A tap on the panel view itself hides it without paying; the rows and button inside have
        // their own listeners.
        payPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPanel.setVisibility(View.GONE);
            }
        });

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(WX_TYPE);
            }
        });

        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(ALI_TYPE);
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (payType) {
                    case WX_TYPE:
                        submitWxPay();
                        break;
                    case ALI_TYPE:
                        submitAliPay();
                        break;
                    default:
                        break;
                }
                // The panel is hidden after every press, even when the submit method returned
                // early on a validation error.
                payPanel.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("补交停车费");
        loadPlateInfo();
    }

    @Override
    protected void getIntentData() {

    }

    /**
     * Clears both rows and then selects the one that matches, so exactly one row is highlighted
     * for either known type and none for any other value.
     */
    private void setPayType(String type) {
        payType = type;
        wxTv.setSelected(false);
        aliTv.setSelected(false);
        switch (payType) {
            case WX_TYPE:
                wxTv.setSelected(true);
                break;
            case ALI_TYPE:
                aliTv.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Null until loadPlateInfo finds the default car. Both submit methods read the plate number
     * from it.
     */
    CarInfo plateInfo;

    /**
     * 加载默认车辆信息
     */
    private void loadPlateInfo() {
        // endLoading is called in both callbacks, so the loading state ends whether the request
        // succeeds or fails.
        startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                // If parsing gives null, the plate label is left as it is and plateInfo stays
                // null, so both submit methods stop with an error toast instead of sending a
                // request.
                plateInfo = JsonUtils.fromJson(result, CarInfo.class);
                if (plateInfo != null) {
                    plateNoTv.setText(plateInfo.getPlate_no());
                }
                endLoading();
            }

            @Override
            public void onError(String result) {
                ToastUtils.show(result, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }


    /**
     * 补交付款
     */
    private void submitWxPay() {
        // The amount is checked again here because the text can change after the panel was opened.
        String prepay = moneyEt.getText().toString();
        if (!StringUtils.isValidAmount(prepay)) {
            ToastUtils.show("请输入补交费用", ToastUtils.TYPE_ERROR);
            return;
        }
        if (plateInfo == null) {
            ToastUtils.show("请先添加车辆信息", ToastUtils.TYPE_ERROR);
            return;
        }
        startLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("plate_no", plateInfo.getPlate_no());
        // The amount is sent exactly as the user typed it, with no rounding or reformatting.
        params.put("amount", "" + prepay);
        params.put("package", "2");
        // This request is the same as the one in submitAliPay except for pay_type, which is "1"
        // here and "2" there.
        params.put("pay_type", "1");
        HttpManager.getExistingInstance().postFormData("v_shop/make-goods", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                endLoading();
                Log.e("result-》", result + "");
                // The reply is parsed straight into WxPayInfo and passed to WxPayHelper. The
                // result comes back later as a WxEvent, not through this callback.
                WxPayInfo payInfo = JsonUtils.fromJson(result, WxPayInfo.class);
                WxPayHelper.pay(PayBujiaoActivity.this, payInfo);
            }

            @Override
            public void onError(String result) {
                ToastUtils.show(result, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void submitAliPay() {
        String prepay = moneyEt.getText().toString();
        if (!StringUtils.isValidAmount(prepay)) {
            ToastUtils.show("请输入补交费用", ToastUtils.TYPE_ERROR);
            return;
        }
        if (plateInfo == null) {
            ToastUtils.show("请先添加车辆信息", ToastUtils.TYPE_ERROR);
            return;
        }
        startLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("plate_no", plateInfo.getPlate_no());
        params.put("amount", "" + prepay);
        params.put("package", "2");
        params.put("pay_type", "2");
        HttpManager.getExistingInstance().postFormData("v_shop/make-goods", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                endLoading();
                AlipayOrder alipay = JsonUtils.fromJson(result, AlipayOrder.class);
                // The payinfo string is passed together with payHandler, so the outcome arrives
                // there as a message with what == 1.
                AlipayHelper.pay(PayBujiaoActivity.this, alipay.getPayinfo(), payHandler);
            }

            @Override
            public void onError(String result) {
                ToastUtils.show(result, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }

    /**
     * Handles the WeChat outcome: on success it shows the event's message and closes the page; on
     * failure it shows the message as an error and the page stays open.
     */
    public void onEventMainThread(WxEvent event) {
        if (event.isSuccess()) {
            ToastUtils.show(event.getMsg());
            finish();
        } else {
            ToastUtils.show(event.getMsg(), ToastUtils.TYPE_ERROR);
        }
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
