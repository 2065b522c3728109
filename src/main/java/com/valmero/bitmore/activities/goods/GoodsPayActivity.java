/*
 * Checks out an order of goods that arrives under "bean". Each time the screen resumes, it fetches
 * the account, lists the goods with line totals, and splits the total between the wallet balance
 * and the amount still to pay. The pay button posts the goods to the payment endpoint and passes
 * the returned order to the WeChat or Alipay helper chosen in the pay overlay. Alipay reports back
 * through payHandler and WeChat through a WxEvent, and either success closes the screen. payType
 * is shared by the overlay, submitPayment and its reply handler.
 */
package com.valmero.bitmore.activities.goods;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.AlipayOrder;
import com.valmero.bitmore.model.Goods;
import com.valmero.bitmore.model.GoodsPayParams;
import com.valmero.bitmore.model.WxPayInfo2;
import com.valmero.bitmore.model.event.WxEvent;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.model.order.AlipayResult;
import com.valmero.bitmore.utils.MoneyUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.pay.AlipayHelper;
import com.valmero.bitmore.utils.pay.WxPayHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsPayActivity extends BaseActivity implements View.OnClickListener {

    private static final String WECHAT_TYPE = "wx";
    private static final String ALI_TYPE = "ali";
    LinearLayout goodsContainer;
    GoodsPayParams order;
    private TextView toPayTv;
    private TextView payMoneyTv;
    private TextView allPriceTv;
    private TextView walletPriceTv;
    private TextView addressTv;
    private View payView;
    private View wxLayout;
    private View aliLayout;
    private TextView wxTv;
    private TextView aliTv;
    private Button payBtn;
    /**
     * Wallet balance as text from the account call. It stays null until loadAccount gets a parsed
     * account.
     */
    private String userMoney;
    private List<Goods> goodsList = new ArrayList<>();
    private int selectedIndex = 0;
    /**
     * Receives Alipay results as message 1 with a string map in obj. Status "9000" is treated as
     * success and closes the screen; any other status shows the memo as an error.
     */
    private Handler payHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    AlipayResult result = new AlipayResult((Map<String, String>) msg.obj);
                    result.parse();
                    if (TextUtils.equals(result.getResultStatus(), "9000")) {
                        ToastUtils.show("支付成功");
                        finish();
                    } else {
                        ToastUtils.show(result.getMemo(), ToastUtils.TYPE_ERROR);
                    }
                }
                break;
                default:
                    break;
            }
        }

    };
    /**
     * The selected payment method, starting as WeChat. It is read when the request is built and
     * again when its reply is handled.
     */
    private String payType = WECHAT_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_pay);
    }

    @Override
    protected void initUi() {
        super.initUi();
        payMoneyTv = findViewById(R.id.pay_money_tv);
        allPriceTv = findViewById(R.id.all_price_tv);
        walletPriceTv = findViewById(R.id.wallet_price_tv);
        addressTv = findViewById(R.id.address_tv);
        toPayTv = findViewById(R.id.to_pay_tv);
        goodsContainer = findViewById(R.id.goods_ll);
        payView = findViewById(R.id.pay_view);
        wxLayout = findViewById(R.id.wx_ll);
        aliLayout = findViewById(R.id.ali_ll);
        wxTv = findViewById(R.id.wx_tv);
        aliTv = findViewById(R.id.ali_tv);
        payBtn = findViewById(R.id.pay_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the balance, address and totals every time the screen
        // comes back to the front.
        loadAccount();
    }


    /**
     * Rebuilds the goods rows from the order's list. removeAllViews runs first so repeated resumes
     * don't stack duplicate rows.
     */
    private void showGoods() {
        BigDecimal itemCount;
        BigDecimal itemPrice;
        BigDecimal allPrice = new BigDecimal(0);
        goodsContainer.removeAllViews();
        for (int i = 0; i < order.getList().size(); i++) {
            Goods tmp = order.getList().get(i);
            View assetView = getLayoutInflater().inflate(R.layout.layout_pay_goods, null);
            TextView nameTv = assetView.findViewById(R.id.name_tv);
            TextView priceTv = assetView.findViewById(R.id.price_tv);

            SimpleDraweeView headIv = assetView.findViewById(R.id.head_iv);
            if (tmp.getPicture() != null && tmp.getPicture().size() > 0) {
                headIv.setImageURI(tmp.getPicture().get(0));
            } else {
                headIv.setImageURI("");
            }
            nameTv.setText(tmp.getName() + "X" + tmp.getNum() + "件");
            // The line total is num × shop_price in BigDecimal; for example, 2 × 9.90 gives 19.80,
            // which is shown on the row and added to allPrice.
            itemCount = new BigDecimal(tmp.getNum());
            itemPrice = new BigDecimal(tmp.getShop_price());

            priceTv.setText(MoneyUtils.format(itemCount.multiply(itemPrice)) + "元");
            allPrice = allPrice.add(itemCount.multiply(itemPrice));
            goodsContainer.addView(assetView);

        }
        // The wallet share is the smaller of the balance and a quarter of the total. A total of
        // 200 caps it at 50, so a balance of 80 covers 50 and leaves 150, while a balance of 30
        // covers 30 and leaves 170.
        try {
            // the wallet covers at most a quarter of the total
            BigDecimal forPayScale = allPrice.multiply(new BigDecimal("0.25"));
            //余额
            BigDecimal userMoneys = new BigDecimal(userMoney);
            //实付
            BigDecimal payMoney = null;
            // compareTo returns -1 only when the balance is below the cap, so this branch covers a
            // balance equal to or above it.
            if (userMoneys.compareTo(forPayScale) != -1) {
                walletPriceTv.setText(MoneyUtils.format(forPayScale) + "元");
                payMoney = allPrice.subtract(forPayScale);
            } else {
                walletPriceTv.setText(MoneyUtils.format(userMoneys) + "元");
                payMoney = allPrice.subtract(userMoneys);
            }
            // This is reached only when the balance parsed. A null or non-numeric userMoney throws
            // earlier, the catch swallows it, and the wallet and pay labels keep their previous
            // text.
            payMoneyTv.setText(MoneyUtils.format(payMoney) + "元");
        } catch (Exception e) {

        }
        // The total is set outside the try, so it still appears when the balance split fails.
        allPriceTv.setText(MoneyUtils.format(allPrice) + "元");
    }

    @Override
    protected void initListener() {
        super.initListener();
        toPayTv.setOnClickListener(this);
        payView.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        payBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("充值活动");
    }

    @Override
    protected void doConfig() {
        isEvent = true;
    }

    private void loadAccount() {
        startLoading();
        // Posts with no parameters. With a parsed account, the balance and address are stored;
        // showGoods runs even when parsing gave null. On error the goods are not rebuilt.
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {

            @Override
            public void onSuccess(String result, String msg) {
                AccountDetails account = JsonUtils.fromJson(result, AccountDetails.class);
                if (account != null) {
                    userMoney = account.getUser_money();
                    addressTv.setText(account.getAddress());
                }
                showGoods();
                endLoading();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }

    @Override
    protected void getIntentData() {
        order = (GoodsPayParams) getIntent().getSerializableExtra("bean");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // to_pay_tv opens the overlay with WeChat preselected, and tapping the overlay itself
            // hides it.
            case R.id.to_pay_tv:
                selectPayType(WECHAT_TYPE);
                payView.setVisibility(View.VISIBLE);
                break;
            case R.id.pay_view:
                payView.setVisibility(View.GONE);
                break;
            case R.id.wx_ll:
                selectPayType(WECHAT_TYPE);
                break;
            case R.id.ali_ll:
                selectPayType(ALI_TYPE);
                break;
            // Both methods go through submitPayment, which branches on payType. The overlay closes
            // as soon as the request starts.
            case R.id.pay_btn:
                switch (payType) {
                    case WECHAT_TYPE:
                        submitPayment();
                        break;
                    case ALI_TYPE:
                        submitPayment();
                        break;
                    default:
                        break;
                }
                payView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps payType to pay_type "1" for WeChat or "2" for Alipay. The order's goods list is sent as
     * Gson JSON together with fixed package and parking_id values.
     */
    private void submitPayment() {
        String payTypeNum = "";
        switch (payType) {
            case WECHAT_TYPE:
                payTypeNum = "1";
                break;
            case ALI_TYPE:
                payTypeNum = "2";
                break;
        }
        startLoading();
        Map<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        params.put("package", "2");
        params.put("pay_type", payTypeNum);
        params.put("parking_id", "121");
        params.put("goods", gson.toJson(order.getList()));
        HttpManager.getExistingInstance().postFormData("v_shop/payment", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                endLoading();
                // The reply is parsed according to payType as it stands when the reply arrives.
                // The WeChat outcome comes back as a WxEvent and the Alipay outcome through
                // payHandler.
                switch (payType) {
                    case WECHAT_TYPE:
                        WxPayInfo2 wxPayInfo = JsonUtils.fromJson(result, WxPayInfo2.class);
                        WxPayHelper.pay(GoodsPayActivity.this, wxPayInfo);
                        break;
                    case ALI_TYPE:
                        AlipayOrder alipayInfo = JsonUtils.fromJson(result, AlipayOrder.class);
                        AlipayHelper.pay(GoodsPayActivity.this, alipayInfo.getPayinfo(), payHandler);
                        break;
                }
            }

            @Override
            public void onError(String msg) {
                endLoading();
                ToastUtils.show(msg, ToastUtils.TYPE_ERROR);
            }
        });

    }

    /**
     * Clears both labels before selecting one, so at most one method shows as selected; an unknown
     * type leaves neither selected.
     */
    private void selectPayType(String type) {
        payType = type;
        wxTv.setSelected(false);
        aliTv.setSelected(false);
        switch (payType) {
            case WECHAT_TYPE:
                wxTv.setSelected(true);
                break;
            case ALI_TYPE:
                aliTv.setSelected(true);
                break;
        }
    }

    private void clearPending() {

    }

    /**
     * WeChat outcome: success shows the message and closes the screen, while failure shows it as
     * an error and keeps the screen open for another try.
     */
    public void onEventMainThread(WxEvent event) {
        if (event.isSuccess()) {
            ToastUtils.show(event.getMsg());
            finish();
        } else {
            ToastUtils.show(event.getMsg(), ToastUtils.TYPE_ERROR);
        }
    }


}
