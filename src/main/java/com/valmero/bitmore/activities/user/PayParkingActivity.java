/*
 * Pays the monthly rent for a car at the parking lot given in the starting intent, by WeChat or
 * Alipay. Startup is a chain: getIntentData reads the OrderBean, initData calls loadUserDefaults
 * for the default car, its success calls loadRentInfo, and a usable rent record is passed to
 * bindRentInfo, which fills the labels and sets payAmount. The pay panel opens only after
 * payAmount is set. Payment posts amonthrent/payment with only the plate and parking id. If the
 * reply says is_payment is 0, the page shows success and closes; otherwise it hands the reply to
 * the WeChat or Alipay helper, and the outcome comes back through onEventMainThread or payHandler.
 * Users whose record does not have is_free 2 get a TextHolder message posted and the page closes.
 */
package com.valmero.bitmore.activities.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.AlipayOrder;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.ParkingRecord;
import com.valmero.bitmore.model.PaymentResult;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.TextHolder;
import com.valmero.bitmore.model.event.WxEvent;
import com.valmero.bitmore.model.order.AlipayResult;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.utils.MoneyUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.pay.AlipayHelper;
import com.valmero.bitmore.utils.pay.WxPayHelper;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 自助缴费
 */
public class PayParkingActivity extends BaseActivity implements View.OnClickListener {

    private TextView plateNoTv;
    private TextView parkingNameTv;
    private TextView deadlineTv;
    private TextView monthAmountTv;
    private TextView monthPeriodTv;
    private TextView payableTv;
    private TextView pointMoneyTv;
    private TextView realAmountTv;
    private TextView discountTv;
    private TextView monthTotalTv;
    private TextView payTv;
    private View discountLayout;

    private View payPanel;
    private View wxLayout;
    private View aliLayout;
    private TextView wxTv;
    private TextView aliTv;
    private Button payBtn;

    private static final String WX_TYPE = "wx";
    private static final String ALI_TYPE = "ali";

    /**
     * Starts as WeChat and is set back to WeChat each time pay_tv opens the panel.
     */
    private String payType = WX_TYPE;

    //月租停车收费记录表信息
    ParkingRecord monthRentInfo;
    /**
     * Set by loadUserDefaults. loadRentInfo and both pay methods read its plate number.
     */
    CarInfo carInfo;
    /**
     * Comes from the intent extra "bean" and supplies the parking_id for the rent lookup and for
     * both payment requests.
     */
    OrderBean parkingInfo;
    /**
     * Stays null until bindRentInfo reaches its assignment, and pay_tv opens the panel only after
     * that. It is shown as the real amount but is not sent; the server works out the charge from
     * the plate and parking id.
     */
    BigDecimal payAmount;

    /**
     * Receives the Alipay outcome from AlipayHelper.pay in payByAlipay; only what == 1 is handled,
     * with obj cast to the String map that AlipayResult reads.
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
        setContentView(R.layout.activity_pay_parking);
    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void initUi() {
        super.initUi();
        plateNoTv = (TextView) findViewById(R.id.tv1);
        parkingNameTv = (TextView) findViewById(R.id.tv2);
        deadlineTv = (TextView) findViewById(R.id.tv3);
        monthAmountTv = (TextView) findViewById(R.id.tv4);
        monthPeriodTv = (TextView) findViewById(R.id.tv5);
        payableTv = (TextView) findViewById(R.id.tv6);
        pointMoneyTv = (TextView) findViewById(R.id.tv7);
        realAmountTv = (TextView) findViewById(R.id.tv8);
        discountTv = (TextView) findViewById(R.id.tv9);
        monthTotalTv = (TextView) findViewById(R.id.tv10);
        payTv = (TextView) findViewById(R.id.pay_tv);
        discountLayout = findViewById(R.id.discount_ll);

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
                // A null payAmount means the rent record never loaded or binding stopped early, so
                // the tap does nothing.
                if (payAmount != null) {
                    setPayType(WX_TYPE);
                    payPanel.setVisibility(View.VISIBLE);
                }

            }
        });

        payPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the panel view itself hides it; the rows and button inside have their
                // own listeners.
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
                        payByWechat();
                        break;
                    case ALI_TYPE:
                        payByAlipay();
                        break;
                    default:
                        break;
                }
                // The panel is hidden right after the request is started, before any reply
                // arrives.
                payPanel.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("自助缴费");
        loadUserDefaults();
    }

    @Override
    protected void getIntentData() {
        // Must run before loadRentInfo, which reads parkingInfo.getParking_id() with no null
        // check.
        parkingInfo = (OrderBean) getIntent().getSerializableExtra("bean");
    }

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
     * 加载默认车辆信息
     */
    private void loadUserDefaults() {
        startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userInfo.getToken());
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                // The rent lookup starts only after the default car arrives. If this request
                // fails, loading simply ends, payAmount stays null and the pay button stays inert.
                carInfo = JsonUtils.fromJson(result, CarInfo.class);
                loadRentInfo();
            }

            @Override
            public void onError(String result) {
                endLoading();
            }
        });
    }

    /**
     * 获取月缴费信息
     */
    private void loadRentInfo() {
        startLoading();

        Map<String, String> params = new HashMap<String, String>();
        // The rent record is found by the pair of default plate and the parking id from the
        // intent.
        params.put("plate_no", carInfo.getPlate_no());
        params.put("parking_id", "" + parkingInfo.getParking_id());

        HttpManager.getExistingInstance().postFormData("amonthrent/information", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                endLoading();
                monthRentInfo = JsonUtils.fromJson(result, ParkingRecord.class);
                if (monthRentInfo != null) {
                    // The record is bound before the eligibility check below, so an ineligible
                    // record still fills the labels just before the page closes.
                    bindRentInfo();
                }

                // Only is_free == 2 keeps the page open; a null record or any other value, for
                // example 1, posts the TextHolder notice on the default EventBus and closes the
                // page.
                if (monthRentInfo == null || monthRentInfo.getIs_free() != 2) {
                    EventBus.getDefault().post(new TextHolder("非年租用户，请联系客服；添加为年租用户后，方能交费。"));
                    finish();
                }
            }

            @Override
            public void onError(String result) {
                endLoading();
            }
        });
    }

    private void bindRentInfo() {
        // If any getter in this block throws, for example when getSummation() returns null, the
        // exception is logged and the remaining labels stay unset. Because payAmount is assigned
        // near the end, it then stays null and payment cannot be started.
        try {
            plateNoTv.setText(monthRentInfo.getPlate_no());
            parkingNameTv.setText(monthRentInfo.getParking_name());
            deadlineTv.setText(monthRentInfo.getDeadline_day() + "");
            monthAmountTv.setText(MoneyUtils.format(monthRentInfo.getMonth_amount()));
            monthPeriodTv.setText(monthRentInfo.getMonth_period() + "月");

            BigDecimal periodDecimal = new BigDecimal(monthRentInfo.getMonth_period());
            monthTotalTv.setText(MoneyUtils.format(monthRentInfo.getSummation().getMonth_amount()) + "元");
            pointMoneyTv.setText(MoneyUtils.format(monthRentInfo.getSummation().getPoint_money()));
            // The payable amount is the summation's month_amount minus its discount_amount; for
            // example, 1200.00 minus 100.00 shows 1100.00元. The real amount below is a separate
            // value read from the server.
            BigDecimal payable = monthRentInfo.getSummation().getMonth_amount().subtract(monthRentInfo.getSummation().getDiscount_amount());
            payableTv.setText(MoneyUtils.format(payable) + "元");
            // The discount row is shown only when the discount, read as a float, is above zero.
            // Zero hides it, but its text is still set below.
            if (monthRentInfo.getSummation().getDiscount_amount().floatValue() > 0) {
                discountLayout.setVisibility(View.VISIBLE);
            } else {
                discountLayout.setVisibility(View.GONE);
            }
            discountTv.setText(MoneyUtils.format(monthRentInfo.getSummation().getDiscount_amount()) + "元");
            // This is the only place payAmount is set, and it is what unlocks the pay_tv button.
            payAmount = monthRentInfo.getSummation().getReal_amount();
            realAmountTv.setText(MoneyUtils.format(monthRentInfo.getSummation().getReal_amount()));
        } catch (Exception e) {
            Log.e("Exception->", e.getMessage(), e);
        }
    }

    /**
     * 微信支付
     */
    private void payByWechat() {
        // There is no amount or null check here; the method relies on pay_tv opening the panel
        // only after bindRentInfo has run with carInfo set.
        startLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("plate_no", carInfo.getPlate_no());
        params.put("parking_id", "" + parkingInfo.getParking_id());
        params.put("package", "app");
        // This request is the same as the one in payByAlipay except for type, which is "wechat"
        // here and "alipay" there.
        params.put("type", "wechat");
        HttpManager.getExistingInstance().postFormData("amonthrent/payment", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                endLoading();
                PaymentResult paymentResult = JsonUtils.fromJson(result, PaymentResult.class);
                //支付完成
                if (paymentResult.getIs_payment() == 0) {
                    ToastUtils.show("支付成功");
                    finish();
                } else {
                    // The whole PaymentResult goes to WxPayHelper; the outcome comes back later as
                    // a WxEvent.
                    WxPayHelper.pay(PayParkingActivity.this, paymentResult);
                }
            }

            @Override
            public void onError(String result) {
                ToastUtils.show(result, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }

    /**
     * 支付
     */
    private void payByAlipay() {
        startLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("plate_no", carInfo.getPlate_no());
        params.put("parking_id", "" + parkingInfo.getParking_id());
        params.put("package", "app");
        params.put("type", "alipay");
        HttpManager.getExistingInstance().postFormData("amonthrent/payment", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                endLoading();
                AlipayOrder alipay = JsonUtils.fromJson(result, AlipayOrder.class);
                // As with WeChat, an is_payment of 0 skips the payment app and closes the page as
                // paid.
                if (alipay.getIs_payment() == 0) {
                    ToastUtils.show("支付成功");
                    finish();
                } else {
                    // The outcome reaches payHandler as a message with what == 1.
                    AlipayHelper.pay(PayParkingActivity.this, alipay.getPayinfo(), payHandler);
                }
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
