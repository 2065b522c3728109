/*
 * Lists recharge discounts from the server and pays for the selected one with WeChat or Alipay.
 * Pull-to-refresh fills the shared discounts list shown by the adapter, and a row tap sets
 * selectedIndex and the amount label. The pay button opens a sheet that chooses payType; the pay
 * button inside it then posts the selected discount's id to the order endpoint and passes the
 * reply to a payment helper. Alipay results arrive through payHandler and WeChat results through
 * onEventMainThread, and a successful payment closes the screen.
 */
package com.valmero.bitmore.activities.user.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.adapter2.RechargeDiscountAdapter;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.AlipayOrder;
import com.valmero.bitmore.model.PaymentResult;
import com.valmero.bitmore.model.event.WxEvent;
import com.valmero.bitmore.model.order.AlipayResult;
import com.valmero.bitmore.model.order.RechargeItem;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.pay.AlipayHelper;
import com.valmero.bitmore.utils.pay.WxPayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeDiscountActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RechargeDiscountAdapter adapter;
    private TextView toPayTv;
    private View emptyLayout;
    private TextView payMoneyTv;
    private View payView;
    private View wxLayout;
    private View aliLayout;
    private TextView wxText;
    private TextView aliText;
    private Button payButton;

    /**
     * The adapter holds this same list instance, so it is refilled in place rather than replaced.
     */
    private List<RechargeItem> discounts = new ArrayList<>();
    /**
     * Position in discounts of the offer to order. The order methods read it directly, so it must
     * be a valid index when they run.
     */
    private int selectedIndex = 0;

    /**
     * The strings compared by the payType switches.
     */
    private static final String WX_TYPE = "wx";
    private static final String ALI_TYPE = "ali";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_discount);
    }

    @Override
    protected void initUi() {
        super.initUi();
        refreshLayout = (BGARefreshLayout) findViewById(R.id.srlayout);
        emptyLayout = findViewById(R.id.empty_llayout);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        payMoneyTv = (TextView) findViewById(R.id.pay_money_tv);
        toPayTv = (TextView) findViewById(R.id.to_pay_tv);
        payView = findViewById(R.id.pay_view);
        wxLayout = findViewById(R.id.wx_ll);
        aliLayout = findViewById(R.id.ali_ll);
        wxText = (TextView) findViewById(R.id.wx_tv);
        aliText = (TextView) findViewById(R.id.ali_tv);
        payButton = (Button) findViewById(R.id.pay_btn);

        setupRecycler();
        setupRefresh();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RechargeDiscountAdapter(discounts, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int position) {
                RechargeItem item = (RechargeItem) data;
                // The tapped position becomes the ordered offer. For example, tapping the first
                // row sets selectedIndex to 0 and shows that item's money after the yuan sign.
                selectedIndex = position;
                adapter.setSelectedPosition(selectedIndex);
                payMoneyTv.setText("¥" + item.getMoney());
                // Redraws every row so the old highlight clears and the new one appears.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupRefresh() {
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Registers the delegate before beginRefreshing, because the refresh start is what reaches
        // onBGARefreshLayoutBeginRefreshing and then loadDiscounts.
        refreshLayout.setDelegate(this);
        toPayTv.setOnClickListener(this);
        payView.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        refreshLayout.beginRefreshing();
        // Tapping the empty placeholder starts the same load again.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshLayout.beginRefreshing();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("充值优惠");
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {
        // Sets the BaseActivity flag isEvent; the WeChat outcome is delivered to onEventMainThread
        // as a WxEvent.
        isEvent = true;
    }

    /*
    加载充值列表
     */
    private void loadDiscounts() {
        // Points back at the first offer, matching the amount label that is set from item 0 below.
        selectedIndex = 0;
        HashMap params = new HashMap();
        // This screen reads the lists endpoint and sends no form fields.
        HttpManager.getExistingInstance().postFormData("app/wallets/lists", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                List<RechargeItem> list = JsonUtils.jsonToList(response
                        , new TypeToken<List<RechargeItem>>() {
                        }.getType());
                // Cleared before the reply is inspected, so a null or empty result leaves no
                // offers and sets the label to the bare currency sign.
                discounts.clear();
                if (list != null && list.size() > 0) {
                    discounts.addAll(list);
                    payMoneyTv.setText("¥" + discounts.get(0).getMoney());
                } else {
                    payMoneyTv.setText("¥");
                }
                adapter.notifyDataSetChanged();
                // Ending the refresh lets the user pull again.
                refreshLayout.endRefreshing();
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /*
    微信下单
     */
    private void placeWxOrder() {
        // startLoading is balanced by endLoading in both the success and error callbacks.
        startLoading();
        Map params = new HashMap();
        // Requires discounts to contain selectedIndex, because get is called on it directly.
        params.put("discount_id", "" + discounts.get(selectedIndex).getId());
        params.put("package", "app");

        HttpManager.getExistingInstance().postFormData("app/wallets/orders", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                endLoading();
                PaymentResult paymentResult = JsonUtils.fromJson(response, PaymentResult.class);
                // The outcome of the WeChat payment comes back later as a WxEvent.
                WxPayHelper.pay(RechargeDiscountActivity.this, paymentResult);
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }

    /*
    支付宝下单
     */
    private void placeAlipayOrder() {
        startLoading();
        Map params = new HashMap();
        params.put("discount_id", "" + discounts.get(selectedIndex).getId());
        params.put("package", "app");
        // This type field is what distinguishes the Alipay order from the WeChat order sent to the
        // same endpoint.
        params.put("type", "alipay");

        HttpManager.getExistingInstance().postFormData("app/wallets/orders", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                endLoading();
                AlipayOrder order = JsonUtils.fromJson(response, AlipayOrder.class);
                // payinfo and payHandler go to the Alipay helper, and the result is posted back to
                // payHandler.
                AlipayHelper.pay(RechargeDiscountActivity.this, order.getPayinfo(), payHandler);
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadDiscounts();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Declines load-more; the full list comes from one request.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_pay_tv:
                // Opens the pay sheet with WeChat preselected each time.
                selectPayType(WX_TYPE);
                payView.setVisibility(View.VISIBLE);
                break;
            case R.id.pay_view:
                // Tapping the sheet area closes it without ordering.
                payView.setVisibility(View.GONE);
                break;
            case R.id.ali_ll:
                selectPayType(ALI_TYPE);
                break;
            case R.id.wx_ll:
                selectPayType(WX_TYPE);
                break;
            case R.id.pay_btn:
                // Places the order for the chosen type, then hides the sheet straight away while
                // the request runs.
                switch (payType) {
                    case WX_TYPE:
                        placeWxOrder();
                        break;

                    case ALI_TYPE:
                        placeAlipayOrder();
                        break;
                }
                payView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Defaults to WeChat and is changed only by selectPayType.
     */
    private String payType = WX_TYPE;

    private void selectPayType(String payType) {
        this.payType = payType;
        // Both labels are reset first, so only the chosen one shows as selected.
        wxText.setSelected(false);
        aliText.setSelected(false);
        switch (this.payType) {
            case WX_TYPE:
                wxText.setSelected(true);
                break;

            case ALI_TYPE:
                aliText.setSelected(true);
                break;
        }
    }

    /**
     * Acts only on messages whose what is 1, treating msg.obj as the Alipay result map.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.parse();

                    // "9000" is the status treated as paid and closes the screen; any other status
                    // shows the result's memo as an error.
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        ToastUtils.show("支付成功");
                        finish();
                    } else {
                        ToastUtils.show(payResult.getMemo(), ToastUtils.TYPE_ERROR);
                    }
                    break;
            }
        }
    };

    /*
    接收微信回调
     */
    public void onEventMainThread(WxEvent event) {
        // Success closes the screen; failure keeps it open with the message shown as an error.
        if (event.isSuccess()) {
            ToastUtils.show(event.getMsg());
            finish();
        } else {
            ToastUtils.show(event.getMsg(), ToastUtils.TYPE_ERROR);
        }
    }
}
