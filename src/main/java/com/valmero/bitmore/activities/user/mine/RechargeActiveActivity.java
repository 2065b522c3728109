/*
 * Shows recharge offers fetched from the server, lets the user pick one, and pays for it with
 * WeChat or Alipay. A pull-to-refresh load fills the shared discounts list that the adapter
 * displays. Tapping a row stores selectedIndex and updates the amount label. The pay button opens
 * a sheet where payType is chosen, and the matching order method then posts the chosen offer's id
 * and passes the server's reply to a payment helper. Alipay results come back through payHandler
 * and WeChat results through onEventMainThread; a successful payment closes the screen.
 */
package com.valmero.bitmore.activities.user.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.MyWebViewActivity;
import com.valmero.bitmore.adapter2.RechargeActiveAdapter;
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

public class RechargeActiveActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RechargeActiveAdapter adapter;
    private TextView toPayTv;
    private View emptyLayout;
    private TextView payMoneyTv;
    private ImageView checkedIv;
    private View payView;
    private View wxLayout;
    private View aliLayout;
    private TextView wxText;
    private TextView aliText;
    private Button payButton;

    /**
     * The adapter is built with this same list instance, so loadDiscounts clears and refills it in
     * place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<RechargeItem> discounts = new ArrayList<>();
    /**
     * Index into discounts of the offer that will be ordered. Both order methods read it, so it
     * must stay within the list's bounds.
     */
    private int selectedIndex = 0;

    /**
     * Values for payType. The switches in onClick and selectPayType compare against these exact
     * strings.
     */
    private static final String WX_TYPE = "wx";
    private static final String ALI_TYPE = "ali";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_active);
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
        checkedIv= (ImageView) findViewById(R.id.checked_iv);

        // Runs after the view lookups because both helpers dereference recyclerView and
        // refreshLayout.
        setupRecycler();
        setupRefresh();
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new RechargeActiveAdapter(discounts, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int position) {
                // The tapped row becomes the offer to order. For example, tapping the third row
                // sets selectedIndex to 2, and the label shows that item's money after the yuan
                // sign.
                RechargeItem item = (RechargeItem) data;
                selectedIndex = position;
                adapter.setSelectedPosition(selectedIndex);
                payMoneyTv.setText("¥" + item.getMoney());
                // A full refresh redraws the previously highlighted row as unselected as well as
                // the newly selected one.
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupRefresh() {
        // The second argument enables the library's load-more footer;
        // onBGARefreshLayoutBeginLoadingMore then declines every load-more request.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The delegate is set before beginRefreshing below, because the start of a refresh is
        // reported to onBGARefreshLayoutBeginRefreshing, and that is what calls loadDiscounts.
        refreshLayout.setDelegate(this);
        toPayTv.setOnClickListener(this);
        payView.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);

        refreshLayout.beginRefreshing();
        // Tapping the empty placeholder retries the same load.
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
        titleTv.setText("充值活动");
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {
        // Sets the BaseActivity flag isEvent. The WeChat result arrives as a WxEvent in
        // onEventMainThread.
        isEvent = true;
    }

    /*
    加载充值列表
     */
    private void loadDiscounts() {
        // Resets to the first offer to match the amount label, which is also set from item 0
        // below.
        selectedIndex = 0;
        // This endpoint is sent no form fields, so the map stays empty.
        HashMap params = new HashMap();
        HttpManager.getExistingInstance().postFormData("app/wallets/activity", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                List<RechargeItem> list = JsonUtils.jsonToList(response
                        , new TypeToken<List<RechargeItem>>() {
                        }.getType());
                // The list is cleared before the reply is checked. A null or empty reply therefore
                // leaves it empty, and onClick then refuses to open the pay sheet.
                discounts.clear();
                if (list != null && list.size() > 0) {
                    discounts.addAll(list);
                    payMoneyTv.setText("¥" + discounts.get(0).getMoney());
                } else {
                    payMoneyTv.setText("¥");
                }
                adapter.notifyDataSetChanged();
                // Ending the refresh lets the user pull to reload again.
                refreshLayout.endRefreshing();
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
                refreshLayout.endRefreshing();
            }
        });
    }

    /*
    微信下单
     */
    private void placeWxOrder() {
        // Every startLoading is matched by endLoading in both callbacks.
        startLoading();
        Map params = new HashMap();
        // Sends the selected offer's id as a string. onClick only gets here after confirming that
        // discounts is not empty.
        params.put("discount_id", "" + discounts.get(selectedIndex).getId());
        params.put("package", "app");
        
        HttpManager.getExistingInstance().postFormData("app/wallets/orders", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                endLoading();
                PaymentResult paymentResult = JsonUtils.fromJson(response, PaymentResult.class);
                // The parsed reply goes to the WeChat helper, and the outcome arrives later as a
                // WxEvent.
                WxPayHelper.pay(RechargeActiveActivity.this, paymentResult);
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
        // This extra type field is what separates this request from the WeChat order posted to the
        // same endpoint.
        params.put("type", "alipay");

        HttpManager.getExistingInstance().postFormData("app/wallets/orders", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                endLoading();
                AlipayOrder order = JsonUtils.fromJson(response, AlipayOrder.class);
                // The payinfo from the reply is passed to the Alipay helper along with payHandler,
                // which receives the result.
                AlipayHelper.pay(RechargeActiveActivity.this, order.getPayinfo(), payHandler);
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
        // Returning false declines load-more, because the whole list comes from a single request.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_pay_tv:
                // Both guards return before the sheet opens, so an order can never be placed
                // without agreement or from an empty list.
                if(!checkedIv.isSelected()){
                    ToastUtils.show("请勾选同意示例充值服务协议", ToastUtils.TYPE_ERROR);
                    return;
                }
                if (discounts.isEmpty()) {
                    ToastUtils.show("暂无充值活动", ToastUtils.TYPE_ERROR);
                    return;
                }
                // Each time the sheet opens, the choice resets to WeChat, whatever was picked last
                // time.
                selectPayType(WX_TYPE);
                payView.setVisibility(View.VISIBLE);
                break;
            case R.id.pay_view:
                // Tapping the sheet area itself closes it without placing an order.
                payView.setVisibility(View.GONE);
                break;
            case R.id.ali_ll:
                selectPayType(ALI_TYPE);
                break;
            case R.id.wx_ll:
                selectPayType(WX_TYPE);
                break;
            case R.id.pay_btn:
                // An order is placed for the current payType. The sheet is hidden at once while
                // the request runs behind the loading indicator.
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
     * Defaults to WeChat and is changed only through selectPayType.
     */
    private String payType = WX_TYPE;

    private void selectPayType(String payType) {
        this.payType = payType;
        // Both labels are cleared first, so exactly one ends up selected for either known type.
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
     * Public with a View parameter, the signature Android uses for layout onClick handlers.
     * Toggles the selected state of the checkbox image, which onClick reads as the user's
     * agreement.
     */
    public void checkAgree(View view){
        if(checkedIv.isSelected()){
            checkedIv.setSelected(false);
        }else {
            checkedIv.setSelected(true);
        }
    }

    public void agree(View view){
        // Opens an HTML agreement page from the app's assets in MyWebViewActivity, passing a title
        // and a file URL.
        Intent intent=new Intent(this,MyWebViewActivity.class);
        intent.putExtra("title" , "示例充值服务协议");
        intent.putExtra("url", "file:///android_asset/会员充值协议书.htm");
        startActivity(intent);
    }

    /**
     * Receives the Alipay result on the main thread. Only messages with what equal to 1 are acted
     * on; all others are ignored.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is cast to a string map, so the sender must put a Map<String,
                    // String> there.
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.parse();

                    // A status of "9000" counts as paid: a toast is shown and the screen closes.
                    // Any other status shows the memo text as an error, and the user stays on the
                    // screen to retry.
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
        // Success shows the event's message and closes the screen; failure shows the message as an
        // error and keeps the screen open.
        if (event.isSuccess()) {
            ToastUtils.show(event.getMsg());
            finish();
        } else {
            ToastUtils.show(event.getMsg(), ToastUtils.TYPE_ERROR);
        }
    }
}
