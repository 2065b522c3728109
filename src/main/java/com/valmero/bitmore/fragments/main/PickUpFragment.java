/*
 * Shows the user's current parking order as a full-width header row, followed by a two-column grid
 * of goods sold at that order's parking site, and runs the pick-up payment flow. A
 * pull-to-refresh, or a tap on the empty view, fetches the current order. That response fills the
 * header, loads the goods and the wallet balance, and may open an in or out pick-up activity
 * depending on the order status. Paying the parking fee first re-confirms the order with the
 * server. It then pays from the wallet when the balance covers the amount, and otherwise goes
 * through the wx or Alipay sheet. Goods checkout uses the same sheet with payMode 1. Results come
 * back through payHandler for Alipay or a WxEvent on the EventBus, and both branch on payMode.
 * goodsItems is the shared list: the order sits at index 0 and the goods follow it.
 */
package com.valmero.bitmore.fragments.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.c.alert.AlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.youth.banner.Banner;
import com.valmero.bitmore.adapter.ObjectListWrapperAdapter;
import com.valmero.bitmore.adapters.order.ParkingHeaderDelegate;
import com.valmero.bitmore.adapters.order.PickUpGoodsDelegate;
import com.valmero.bitmore.activities.ControlPickUpInActivity;
import com.valmero.bitmore.activities.ControlPickUpOutActivity;
import com.valmero.bitmore.activities.PickUpInActivity;
import com.valmero.bitmore.activities.PickUpOutActivity;
import com.valmero.bitmore.activities.user.UserInfoActivity;
import com.valmero.bitmore.model.AlipayOrder;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.Goods;
import com.valmero.bitmore.model.PaymentResult;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.WxPayInfo2;
import com.valmero.bitmore.model.event.EmptyMarker;
import com.valmero.bitmore.model.event.FlaggedItem;
import com.valmero.bitmore.model.event.WxEvent;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.model.order.AlipayResult;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.fragments.BaseFragment;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.MoneyUtils;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.pay.AlipayHelper;
import com.valmero.bitmore.utils.pay.WxPayHelper;
import com.valmero.bitmore.widget.DialogUtil;
import com.valmero.bitmore.widget.multitype.MultiTypeAdapter;
import com.valmero.bitmore.widget.multitype.binder.AdapterBinder;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickUpFragment extends BaseFragment implements View.OnClickListener,
        BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Last order parsed from app/orders/current, or null before the first response. The same
     * object sits at goodsItems index 0, and loadMoney writes the wallet balance into it.
     */
    OrderBean currentOrder;
    /**
     * Filled by loadCarList. When it holds more than one car, showTip replaces the prompt with one
     * that names the order's plate.
     */
    List<CarInfo> carList;

    /**
     * Visible only while at least one good has a positive quantity; updateTotalPrice toggles it.
     */
    private View leftLayout;
    private View wxLayout;
    private TextView wxText;

    private View aliLayout;
    private TextView aliText;
    /**
     * Submits the open pay sheet; onClick routes it by payMode.
     */
    private Button payButton;
    /**
     * The label text doubles as state: onClick compares it with "支付停车费" to choose between the
     * parking-fee confirmation and opening the goods pay sheet, and updateTotalPrice switches it.
     */
    private TextView toPayText;

    private static final String LOG_TAG = "PickUpFragment";
    /**
     * 下拉刷新控件`
     */
    private BGARefreshLayout refreshLayout;

    /**
     * 支付界面
     */
    private View payLayout;
    /**
     * The two values payType can hold; selectPayType writes them, and every payment branch
     * switches on them.
     */
    private static final String WX_PAY_TYPE = "wx";
    private static final String ALI_PAY_TYPE = "ali";
    // 就是goods的列表
    private List<Object> goodsItems = new ArrayList<>();

    /**
     * Shows the total of the selected goods, or "0.00" when nothing is selected.
     */
    private TextView payMoneyText;
    /**
     * Holds the wallet balance as text from loadMoney; onPayClick parses it back into a float to
     * compare with the amount due.
     */
    private TextView myMoneyText;
    private RecyclerView recyclerView;
    private MultiTypeAdapter multiAdapter;
    /**
     * Wraps multiAdapter; refreshAdapters hands both adapters goodsItems and notifies both.
     */
    private ObjectListWrapperAdapter itemAdapter;

    /**
     * 空页面
     */
    private View emptyLayout;
    /**
     * Set from app/autos/userDefaults in loadDefaultCar.
     */
    private CarInfo selectedCar;
    /**
     * Copied from currentOrder on each order load; handleOrderStatus routes on it, and onResume
     * refreshes again when it is 4 and payStatus is 0.
     */
    private int orderStatus;
    /**
     * Order type; type 2 with status 0 keeps the user on this screen in handleOrderStatus.
     */
    private int orderType;
    /**
     * 1 lets status 4 or 5 open the pick-up-out screen; 0 together with status 4 makes onResume
     * refresh.
     */
    private int payStatus;
    /**
     * Id of the loaded order, passed as the order_id extra to every pick-up activity and to the
     * timeout request.
     */
    private int orderId;
    /**
     * 1 makes handleOrderStatus show the timeout dialog instead of routing by status.
     */
    private int timeout;
    /**
     * Kept as a field so setUpList can attach the span lookup after creating it.
     */
    GridLayoutManager layoutManager;
    /**
     * 0 means the parking fee is being paid and 1 means goods are being bought. It is set just
     * before the pay sheet opens and read when the pay button is pressed and when a payment result
     * arrives.
     */
    private int payMode = 0;
    /**
     * Loaded by refreshAccount; onAddClick refuses to add goods until it is loaded and has a
     * non-empty address.
     */
    AccountDetails userAccount;
    private TextView payMoneyTipsText;

    /**
     * 弹出商品信息
     */
    Dialog goodsDialog;
    /**
     * Built on the first showGoodsDialog call and reused afterwards, together with the views below
     * it.
     */
    View dialogView;
    View dialogBottomLayout;
    TextView dialogNameText;
    TextView dialogPointsText;
    TextView dialogPriceText;
    Banner dialogBanner;
    TextView dialogMsgText;
    /**
     * Receives Alipay results that AlipayHelper.pay posts with what 1. Its no-argument constructor
     * binds it to the looper of the thread that constructs the fragment.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付宝支付结果
                case 1: {
                    // msg.obj carries the raw result map; parse() fills the fields read below.
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.parse();

                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // Parking payments go straight to the pick-up-out screen, while goods
                        // purchases show the "collect your goods" dialog.
                        if (payMode == 0) {
                            openPickUpOut("请2分钟内取车，机器人自动回位！");
                            ToastUtils.show("支付成功");
                        } else {
                            showPaySuccess();
                        }
                    } else {
                        // 支付失败
                        ToastUtils.show(payResult.getMemo(), ToastUtils.TYPE_ERROR);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Defaults to wx; each path that opens the sheet or pays without it resets it to wx through
     * selectPayType.
     */
    private String payType = WX_PAY_TYPE;
    /**
     * Set only before a wx payment starts, so onEventMainThread(WxEvent) ignores events this
     * screen did not start. The first event clears it.
     */
    private boolean waitingPayResult = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout is not attached here; the refresh layout has to
        // be found before initRefreshLayout uses it.
        View view = inflater.inflate(R.layout.frag_pick_up, null);
        refreshLayout = view.findViewById(R.id.srlayout);

        // Only the header view holder is set here; the delegate and the first refresh are wired in
        // initListeners.
        initRefreshLayout();
        return view;
    }

    @Override
    protected void bindViews(View view) {
        toPayText = view.findViewById(R.id.to_pay_tv);
        payMoneyTipsText = view.findViewById(R.id.pay_money_tips_tv);
        payMoneyText = view.findViewById(R.id.pay_money_tv);

        payLayout = view.findViewById(R.id.pay_view);
        wxLayout = view.findViewById(R.id.wx_ll);
        aliLayout = view.findViewById(R.id.ali_ll);

        wxText = view.findViewById(R.id.wx_tv);
        aliText = view.findViewById(R.id.ali_tv);
        payButton = view.findViewById(R.id.pay_btn);
        leftLayout = view.findViewById(R.id.left_ll);

        recyclerView = view.findViewById(R.id.rv);
        emptyLayout = view.findViewById(R.id.empty_llayout);
        myMoneyText = view.findViewById(R.id.my_money_tv);
        // Must come after recyclerView is found, since setUpList attaches the layout manager and
        // adapters to it.
        setUpList();

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        useEventBus = true;
    }

    private void setUpList() {

        // Two spans per row; the lookup below gives each good one span, so goods pair up, and
        // gives any other item, such as the order header, the whole row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        multiAdapter = new MultiTypeAdapter();
        // The header's pay button takes the same confirm path as the to-pay label.
        multiAdapter.register(OrderBean.class, new ParkingHeaderDelegate(getActivity(),new ParkingHeaderDelegate.OnParkingPayClickListener() {
            @Override
            public void onPayClick(OrderBean orderBean, int position) {
                showTip("请2分钟内取车，机器人自动回位！");
            }
        }));
        multiAdapter.register(Goods.class, new PickUpGoodsDelegate(getActivity(),new PickUpGoodsDelegate.OnPickUpGoodsClickListener() {

            @Override
            public void onReduceClick(Goods goods, int position) {
                // Decrements never go below zero; the list and total are redrawn either way.
                if (goods.getNum() > 0) {
                    goods.setNum(goods.getNum() - 1);
                }
                refreshAdapters();
                updateTotalPrice();
            }

            @Override
            public void onAddClick(Goods goods, int position) {
                // Adding requires a loaded account with an address; otherwise the user is sent to
                // UserInfoActivity and the quantity is unchanged.
                if (userAccount != null && StringUtils.isNotEmpty(userAccount.getAddress())) {
                    // Capped at stock: with num 3 and stock 3 the count stays 3, but the list and
                    // total are still redrawn.
                    if (goods.getNum() < goods.getStock()) {
                        goods.setNum(goods.getNum() + 1);
                    }
                    refreshAdapters();
                    updateTotalPrice();
                } else {
                    ToastUtils.show("购物之前请先填写收货地址。", ToastUtils.TYPE_ERROR);
                    navigateTo(getActivity(), UserInfoActivity.class);
                }
            }

            @Override
            public void onItemClick(Goods goods, int position) {

            }

            @Override
            public void onImageClick(Goods goods, int position) {
                showGoodsDialog(goods);
            }
        }));

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions index goodsItems directly, so this relies on the adapter showing
                // goodsItems item for item.
                if (goodsItems.get(position) instanceof Goods) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        itemAdapter = new ObjectListWrapperAdapter(getActivity(), multiAdapter);

        // Both adapters share the goodsItems instance, so edits to the list show after the next
        // notify.
        multiAdapter.setItems(goodsItems);
        recyclerView.setAdapter(itemAdapter);

        AdapterBinder.create().setAdapter(itemAdapter).setRecyclerView(recyclerView).bind();
    }

    /**
     * Sums num times shop_price over every good with a positive count, using BigDecimal to avoid
     * float rounding. For example, 2 of a 3.50 item and 1 of a 1.20 item give 7.00 + 1.20 = 8.20,
     * which MoneyUtils formats for display. Items with num 0 add nothing and do not count as
     * selected.
     */
    private void updateTotalPrice() {
        BigDecimal money = new BigDecimal(0);
        boolean hasGoods = false;
        for (int i = 0; i < goodsItems.size(); i++) {
            Object o = goodsItems.get(i);
            if (o instanceof Goods) {
                Goods goods = (Goods) o;
                if (goods.getNum() > 0) {
                    money = money.add(new BigDecimal(goods.getNum()).multiply(new BigDecimal(goods.getShop_price())));
                    hasGoods = true;
                }
            }
        }

        // With any selected good, the label becomes "立即支付" and the total panel shows; otherwise it
        // returns to the parking-fee label that onClick checks for.
        if (hasGoods) {
            payMoneyText.setText(MoneyUtils.format(money));
            toPayText.setText("立即支付");
            leftLayout.setVisibility(View.VISIBLE);
        } else {
            payMoneyText.setText("0.00");
            toPayText.setText("支付停车费");
            leftLayout.setVisibility(View.GONE);
        }
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    @Override
    protected void initListeners() {
        toPayText.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        refreshLayout.setDelegate(this);
        // Starting the refresh calls onBGARefreshLayoutBeginRefreshing, which loads the current
        // order, so the screen fills itself once listeners are set.
        refreshLayout.beginRefreshing();

        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view acts as a retry button through the same refresh path.
                refreshLayout.beginRefreshing();
            }
        });
    }


    /**
     * Picks wallet or third-party payment for the parking fee. myMoney starts at -1 and payMoney
     * at 0, and a parse failure leaves whichever value was not yet set. So "12.00" against "10"
     * pays by wallet, while an unreadable balance gives -1 < 0 and goes to wx or Alipay. A null
     * pay_amount keeps payMoney at 0, so any readable balance of zero or more pays by wallet.
     */
    private void onPayClick() {
        float myMoney = -1;
        float payMoney = 0;
        try {
            myMoney = Float.valueOf(myMoneyText.getText().toString());
            if (currentOrder != null && currentOrder.getPay_amount() != null) {
                payMoney = Float.valueOf(currentOrder.getPay_amount());
            }
        } catch (Exception e) {
        }
        if (myMoney >= payMoney) {
            // 钱包支付
            payByWallet();
        } else {
            // 微信、支付宝
            if (currentOrder != null && "2".equals(currentOrder.getIs_free())) {
                // When is_free is "2", this skips the sheet and pays at once. selectPayType has
                // just set payType to wx, so the switch below takes the wx branch.
                selectPayType(WX_PAY_TYPE);
                switch (payType) {
                    case ALI_PAY_TYPE:
                        // 支付宝
                        payServiceAlipay();
                        break;
                    case WX_PAY_TYPE:
                        // 微信
                        payServiceWx();
                        break;
                }
            } else {
                // 显示微信、支付宝支付界面
                selectPayType(WX_PAY_TYPE);
                // Otherwise the sheet opens in parking mode; the pay button then calls
                // payServiceWx or payServiceAlipay.
                payMode = 0;
                payLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the account into userAccount, which the add-goods rule checks for an address; a
     * failure leaves the previous value.
     */
    private void refreshAccount() {
        showLoading();
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                hideLoading();
                userAccount = JsonUtils.fromJson(data, AccountDetails.class);
            }

            @Override
            public void onError(String error) {
                hideLoading();
            }
        });
    }

    /**
     * Buys the goods with a positive count. With none selected it only shows the "选择商品免费停车" alert
     * and sends nothing.
     */
    private void payGoods() {
        List<Goods> goods = new ArrayList<>();

        boolean hasGoods = false;
        for (int i = 0; i < goodsItems.size(); i++) {
            Object o = goodsItems.get(i);
            if (o instanceof Goods) {
                Goods good = (Goods) o;
                if (good.getNum() > 0) {
                    hasGoods = true;
                    goods.add(good);
                }
            }
        }
        if (!hasGoods) {
            // 没有商品购买
            new AlertDialogBuilder(getActivity())
                    .build()
                    .setTitle("提示")
                    .setMessage("选择商品免费停车")
                    .setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .show();

            return;
        }

        // 有商品购买--
        String payTypeCode = "";
        // The server gets pay_type "1" for wx and "2" for Alipay. Only the wx branch sets
        // waitingPayResult, because wx results arrive as a WxEvent while Alipay results arrive
        // through payHandler.
        switch (payType) {
            case WX_PAY_TYPE:
                // 微信
                waitingPayResult = true;
                payTypeCode = "1";
                break;
            case ALI_PAY_TYPE:
                // 支付宝
                payTypeCode = "2";
                break;
        }

        showLoading();
        final Map<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        params.put("order_id", "" + currentOrder.getId());
        params.put("package", "2");
        params.put("pay_type", payTypeCode);
        params.put("parking_id", "" + currentOrder.getParking_id());
        // Gson serialises the selected Goods objects, with their num, as one JSON array in a
        // single form field.
        params.put("goods", gson.toJson(goods));
        HttpManager.getExistingInstance().postFormData("v_shop/payment", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                hideLoading();
                // payType is read again when the response arrives and decides whether to parse wx
                // pay info or an Alipay order string.
                switch (payType) {
                    case WX_PAY_TYPE:
                        // 微信
                        WxPayInfo2 wxPayInfo = JsonUtils.fromJson(data, WxPayInfo2.class);
                        WxPayHelper.pay(getActivity(),wxPayInfo);
                        break;
                    case ALI_PAY_TYPE:
                        // 支付宝
                        AlipayOrder alipayOrder = JsonUtils.fromJson(data, AlipayOrder.class);
                        AlipayHelper.pay(getActivity(), alipayOrder.getPayinfo(), payHandler);
                        break;
                }
            }

            @Override
            public void onError(String error) {
                hideLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Each resume reloads the default car, the car list, the balance (skipped while no order is
     * loaded) and the account, since another screen may have changed them. These requests are not
     * ordered against each other.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadDefaultCar();
        loadCarList();
        loadMoney();
        refreshAccount();

        // An order in status 4 that is still unpaid is refreshed, so returning from a payment
        // screen picks up the new state.
        if (currentOrder != null
                && orderStatus == 4
                && payStatus == 0) {
            refreshLayout.beginRefreshing();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.to_pay_tv:
                // The parking-fee label starts the server confirmation; the goods label opens the
                // sheet in goods mode (payMode 1).
                if ("支付停车费".equals(toPayText.getText().toString())) {
                    showTip("请2分钟内取车，机器人自动回位！");
                } else {
                    selectPayType(WX_PAY_TYPE);
                    payMode = 1;
                    payLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the sheet's backdrop closes it without paying.
            case R.id.pay_view:
                payLayout.setVisibility(View.GONE);
                break;
            case R.id.wx_ll:
                selectPayType(WX_PAY_TYPE);
                break;
            case R.id.ali_ll:
                selectPayType(ALI_PAY_TYPE);
                break;
            case R.id.pay_btn:
                // The sheet is closed right after the request starts, whichever mode ran.
                if (payMode == 0) {
                    switch (payType) {
                        case WX_PAY_TYPE:
                            payServiceWx();
                            break;
                        case ALI_PAY_TYPE:
                            payServiceAlipay();
                            break;
                    }
                } else {
                    payGoods();
                }

                payLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the goods dialog on the first call, with dismiss-on-tap handlers on the root, the
     * bottom bar and the message text. Later calls only rewrite the texts and banner on the cached
     * views. A good with no pictures leaves the banner unchanged, because it is reloaded only when
     * at least one picture exists.
     */
    private void showGoodsDialog(Goods goods) {
        if (goodsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MessageDialogTheme);
            dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_goods, null);
            dialogBottomLayout = dialogView.findViewById(R.id.bottom_ll);
            dialogView.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsDialog.dismiss();
                }
            });
            dialogBottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsDialog.dismiss();
                }
            });

            dialogNameText = dialogView.findViewById(R.id.name_tv);
            dialogPointsText = dialogView.findViewById(R.id.points_tv);
            dialogPriceText = dialogView.findViewById(R.id.price_tv);
            dialogBanner = dialogView.findViewById(R.id.banner_vp);
            dialogMsgText = dialogView.findViewById(R.id.msg_tv);

            dialogNameText.setText(goods.getName());
            dialogMsgText.setText(goods.getContent());
            dialogMsgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsDialog.dismiss();
                }
            });

            // Points are shown as money at 100 points per unit, cut to three decimals: 1234 points
            // gives 12.340 before MoneyUtils formats it. Zero points shows the member-price text.
            if (goods.getPoints() == 0) {
                dialogPointsText.setText("会员价，无积分");
            } else {
                String curPoint = MoneyUtils.format(new BigDecimal(goods.getPoints()).divide(new BigDecimal(100), 3,
                        BigDecimal.ROUND_DOWN));
                dialogPointsText.setText("赠送积分,可抵" + curPoint + "元");
            }
            dialogPriceText.setText(goods.getShop_price());

            if (goods.getPicture() != null && goods.getPicture().size() > 0) {
                // Each page image loads through Glide, with the same fallback image for
                // placeholder, null path and error. Exceptions are only logged, so one bad path
                // does not stop the banner.
                dialogBanner.setImages(goods.getPicture()).setImageLoader(new com.youth.banner.loader.ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        try {
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.mipmap.ic_load_fail1)
                                    .fallback(R.mipmap.ic_load_fail1)
                                    .error(R.mipmap.ic_load_fail1);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(getActivity())
                                    .load(path)
                                    .apply(options)
                                    .into(imageView);
                        } catch (Exception ex) {
                            LogUtil.error("Exception->", ex.getMessage(), ex);
                        }
                    }
                }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
            }

            // The dialog is created without content; the inflated view is attached after show
            // below.
            goodsDialog = builder.create();
        } else {
            dialogNameText.setText(goods.getName());
            dialogMsgText.setText(goods.getContent());

            if (goods.getPoints() == 0) {
                dialogPointsText.setText("会员价，无积分");
            } else {
                String curPoint = MoneyUtils.format(new BigDecimal(goods.getPoints()).divide(new BigDecimal(100), 3,
                        BigDecimal.ROUND_DOWN));
                dialogPointsText.setText("赠送积分,可抵" + curPoint + "元");
            }
            dialogPriceText.setText(goods.getShop_price());

            if (goods.getPicture() != null && goods.getPicture().size() > 0) {
                dialogBanner.setImages(goods.getPicture()).setImageLoader(new com.youth.banner.loader.ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        try {
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.mipmap.ic_load_fail1)
                                    .fallback(R.mipmap.ic_load_fail1)
                                    .error(R.mipmap.ic_load_fail1);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(getActivity())
                                    .load(path)
                                    .apply(options)
                                    .into(imageView);
                        } catch (Exception ex) {
                            LogUtil.error("Exception->", ex.getMessage(), ex);
                        }
                    }
                }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
            }
        }

        goodsDialog.show();
        // The content view is set on the window after show(), so the themed dialog's window holds
        // dialogView.
        goodsDialog.getWindow().setContentView(dialogView);
    }

    /**
     * Clears both highlights, then marks only the chosen one; a value other than the two constants
     * leaves neither selected.
     */
    private void selectPayType(String type) {
        payType = type;
        wxText.setSelected(false);
        aliText.setSelected(false);
        switch (payType) {
            case WX_PAY_TYPE:
                // 微信
                wxText.setSelected(true);
                break;
            case ALI_PAY_TYPE:
                // 支付宝
                aliText.setSelected(true);
                break;
        }
    }

    /**
     * Pays the order from the wallet balance. On success it opens the pick-up-out screen, choosing
     * the free-vehicle prompt when is_free is "2". On failure it shows the server message and the
     * user stays here.
     */
    private void payByWallet() {
        if (currentOrder == null) {
            return;
        }
        showLoading();
        final Map<String, String> params = new HashMap<>();
        params.put("order_id", "" + currentOrder.getId());
        params.put("package", "app");
        HttpManager.getExistingInstance().postFormData("app/services/wallets", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                hideLoading();
                if (currentOrder != null && "2".equals(currentOrder.getIs_free())) {
                    openPickUpOut("免费车辆，取车后机器人自动回位！");
                } else {
                    openPickUpOut("请2分钟内取车，机器人自动回位！");
                }
            }

            @Override
            public void onError(String error) {
                hideLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
            }
        });
    }


    /**
     * show_type 1 opens PickUpOutActivity, and any other value opens ControlPickUpOutActivity.
     * Both receive the orderId field and type 2, the same extras handleOrderStatus uses for status
     * 4 or 5.
     */
    private void openPickUpOut(String msg) {
        Intent intent = new Intent();
        Class clazz = PickUpOutActivity.class;
        if (currentOrder.getShow_type() != 1) {
            clazz = ControlPickUpOutActivity.class;
        }
        intent.setClass(getActivity(), clazz);
        intent.putExtra("order_id", orderId);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /**
     * With more than one car on the account, the given message is replaced by one naming the
     * order's plate and pointing to the car screen to switch the default.
     */
    private void showTip(String message) {
        String msg = message;
        if (carList != null && carList.size() > 1) {
            msg = "您若取" + currentOrder.getPlate_no() + "车辆，请确认并需2分钟内驶出！如取其它车辆，请点击“爱车”切换其为默认车牌。";
        }

        confirmPickUp(msg);
    }


    /**
     * Fetches the current order again before asking for confirmation, updating the fields, the
     * header and the goods the same way loadCurrentOrder does. mutex 1 shows a busy notice with
     * nothing to confirm. Otherwise the confirm button runs onPayClick with the fresh order.
     * Exceptions in the handler only hide the loading indicator.
     */
    private void confirmPickUp(final String message) {

        UserInfo userInfo = UserStore.getUserInfo();
        final Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());

        HttpManager.getExistingInstance().postFormData("app/orders/current", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                try {
                    hideLoading();
                    currentOrder = JsonUtils.fromJson(data, OrderBean.class);
                    // Other subscribers receive the new order, or null on a failed request.
                    EventBus.getDefault().post(new FlaggedItem(currentOrder, true));

                    if (currentOrder != null) {
                        // The header is swapped in place only when the list already has rows;
                        // loadGoodsList rebuilds the list with the header anyway.
                        if (goodsItems.size() > 0) {
                            goodsItems.set(0, currentOrder);
                            refreshAdapters();
                        }

                        // Resetting to page 1 makes loadGoodsList clear goodsItems and put the
                        // order back at index 0.
                        pageIndex = 1;
                        loadGoodsList();

                        orderStatus = currentOrder.getOrder_status();
                        orderType = currentOrder.getType();
                        payStatus = currentOrder.getPay_status();
                        orderId = currentOrder.getId();
                        timeout = currentOrder.getTimeout();
                        handleOrderStatus();

                        if ("2".equals(currentOrder.getIs_free())) {
                            payMoneyTipsText.setText("");
                        } else {
                            payMoneyTipsText.setText("¥");
                        }
                    } else {
                        hideLoading();
                    }

                    if (currentOrder.getMutex() == 1) {
                        // 有机器人正在使用
                        DialogUtil.showConfirmDialog(getActivity(), "提示", "有机器人正在使用，请稍等！", null, new DialogUtil.DialogCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        DialogUtil.showConfirmDialog(getActivity(), "提示", message, null, new DialogUtil.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                onPayClick();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } catch (Exception ex) {
                    hideLoading();
                }
            }

            @Override
            public void onError(String error) {
                hideLoading();
                EventBus.getDefault().post(new FlaggedItem(null, true));
            }
        });
    }

    /**
     * Stores the account's default car in selectedCar; a failure only hides the loading indicator.
     */
    private void loadDefaultCar() {
        showLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        final Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());

        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                selectedCar = JsonUtils.fromJson(data, CarInfo.class);
                hideLoading();
            }

            @Override
            public void onError(String error) {
                hideLoading();
            }
        });
    }

    private void loadCarList() {
        // The empty view is hidden up front; only loadGoodsList shows it again.
        emptyLayout.setVisibility(View.GONE);
        HttpManager.getExistingInstance().postFormData("app/autos/lists", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                try {
                    // A parse error keeps the previous carList, so showTip works on the last good
                    // value.
                    carList = JsonUtils.jsonToList(data, new TypeToken<List<CarInfo>>() {
                    }.getType());
                } catch (Exception ex) {

                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Requests wx payment for the parking order, using the Z endpoint when show_type is 2. An
     * is_payment of 0 means nothing is due, so the pick-up-out screen opens at once. Otherwise
     * waitingPayResult is set before WxPayHelper starts, so the returning WxEvent is handled.
     */
    private void payServiceWx() {
        if (currentOrder == null) {
            return;
        }
        showLoading();
        final Map<String, String> params = new HashMap<>();
        params.put("order_id", "" + currentOrder.getId());
        params.put("package", "app");

        String url = "app/services/pay";
        if (currentOrder.getShow_type() == 2) {
            url = "app/Zservices/pay";
        }

        HttpManager.getExistingInstance().postFormData(url, params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                hideLoading();
                PaymentResult paymentResult = JsonUtils.fromJson(data, PaymentResult.class);
                if (paymentResult.getIs_payment() != 0) {
                    // 需要支付
                    waitingPayResult = true;
                    WxPayHelper.pay(getActivity(),paymentResult);
                } else {
                    // 不需要支付
                    openPickUpOut("免费车辆，取车后机器人自动回位！");
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
                hideLoading();
            }
        });
    }

    /**
     * Same as payServiceWx but sends type "alipay", and the result returns through payHandler, so
     * waitingPayResult is left alone. is_payment 0 skips payment and opens pick-up-out directly.
     */
    private void payServiceAlipay() {
        if (currentOrder == null) {
            return;
        }

        showLoading();
        final Map<String, String> params = new HashMap<>();
        params.put("order_id", "" + currentOrder.getId());
        params.put("package", "app");
        params.put("type", "alipay");

        String url = "app/services/pay";
        if (currentOrder.getShow_type() == 2) {
            url = "app/Zservices/pay";
        }

        HttpManager.getExistingInstance().postFormData(url, params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                hideLoading();
                AlipayOrder alipayOrder = JsonUtils.fromJson(data, AlipayOrder.class);
                if (alipayOrder.getIs_payment() != 0) {
                    // 需要支付
                    AlipayHelper.pay(getActivity(), alipayOrder.getPayinfo(), payHandler);
                } else {
                    // 不需要支付
                    openPickUpOut("免费车辆，取车后机器人自动回位！");
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
                hideLoading();
            }
        });
    }

    /**
     * Any EmptyMarker event reloads the current order with the loading indicator shown; 3 is only
     * logged.
     */
    public void onEventMainThread(EmptyMarker emptyMarker) {
        showLoading();
        loadCurrentOrder(3);
    }

    /**
     * Handles only the wx result this screen is waiting for. Success goes to pick-up-out for the
     * parking fee or to the success dialog for goods, and failure shows the event's message.
     */
    public void onEventMainThread(WxEvent wxEvent) {
        if (waitingPayResult) {
            waitingPayResult = false;
            if (wxEvent.isSuccess()) {
                if (payMode == 0) {
                    // 微信
                    openPickUpOut("请2分钟内取车，机器人自动回位！");
                } else {
                    // 显示支付成功
                    showPaySuccess();
                }
            } else {
                ToastUtils.show(wxEvent.getMsg(), ToastUtils.TYPE_ERROR);
            }
        }
    }

    /**
     * Confirming the dialog reloads the order, which rebuilds the goods list with its counts as
     * the server now returns them.
     */
    private void showPaySuccess() {
        new AlertDialogBuilder(getActivity())
                .build()
                .setTitle("支付成功")
                .setMessage("支付成功,请取货")
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCurrentOrder(0);
                    }
                })
                .show();
    }

    /**
     * 加载商品
     */
    private void loadGoodsList() {
        // With no order there is no parking site to query, so the refresh spinner is stopped and
        // nothing loads.
        if (currentOrder == null) {
            finishRefreshing();
            return;
        }
        // The balance is refreshed along with each goods load so the header's wallet value
        // matches.
        loadMoney();
        UserInfo userInfo = UserStore.getUserInfo();
        final Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        params.put("parking_id", "" + currentOrder.getParking_id());

        HttpManager.getExistingInstance().postFormData("v_shop/parking/goods", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                List<Goods> goodsList =
                        JsonUtils.jsonToList(data, new TypeToken<List<Goods>>() {
                        }.getType());
                // Page 1 rebuilds the list with the order header at index 0, falling back to an
                // empty OrderBean when currentOrder is null, so the span lookup and header
                // delegate always have a row 0.
                if (pageIndex == 1) {
                    goodsItems.clear();
                    if (currentOrder != null) {
                        goodsItems.add(currentOrder);
                    } else {
                        goodsItems.add(new OrderBean());
                    }
                }

                // Each non-empty response is appended and advances pageIndex. The size check can
                // only see 0 when this was not page 1, because page 1 always adds the header.
                if (goodsList != null && goodsList.size() > 0) {
                    goodsItems.addAll(goodsList);
                    pageIndex++;
                } else {
                    if (goodsItems.size() == 0) {
                        // 显示空
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Totals are recomputed before redrawing, because the rebuilt list may contain new
                // Goods objects with their own counts.
                updateTotalPrice();
                refreshAdapters();
                finishRefreshing();
            }

            @Override
            public void onError(String error) {
                finishRefreshing();
            }
        });
    }

    /**
     * Hands goodsItems to both adapters again and notifies both; any exception is ignored, so a
     * failed redraw leaves the old rows showing.
     */
    private void refreshAdapters() {
        try {
            multiAdapter.setItems(goodsItems);
            itemAdapter.setItems(goodsItems);
            itemAdapter.notifyDataSetChanged();
            multiAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    /**
     * Ends both the refresh and load-more states; exceptions are ignored.
     */
    private void finishRefreshing() {
        try {
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A manual refresh starts over at page 1 and reloads the order, which in turn reloads the
        // goods.
        pageIndex = 1;
        loadCurrentOrder(0);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false declines load-more; only pull-to-refresh loads data.
        return false;
    }

    /**
     * 加载当前订单
     */
    private void loadCurrentOrder(int who) {
        // who only labels the caller in the log: 0 for a refresh or the success dialog, 2 after a
        // timeout reset, 3 for an EmptyMarker.
        Log.e(LOG_TAG,who+"xxxx");
        UserInfo userInfo = UserStore.getUserInfo();
        final Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/orders/current", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                try {
                    hideLoading();
                    // Updates the shared order, the header row, the mirrored status fields and the
                    // currency tip, then routes through handleOrderStatus. A free order ("2")
                    // shows no currency sign.
                    currentOrder = JsonUtils.fromJson(data, OrderBean.class);
                    EventBus.getDefault().post(new FlaggedItem(currentOrder, true));

                    if (currentOrder != null) {
                        if (goodsItems.size() > 0) {
                            goodsItems.set(0, currentOrder);
                            refreshAdapters();
                        }

                        pageIndex = 1;
                        loadGoodsList();

                        orderStatus = currentOrder.getOrder_status();
                        orderType = currentOrder.getType();
                        payStatus = currentOrder.getPay_status();
                        orderId = currentOrder.getId();
                        timeout = currentOrder.getTimeout();
                        handleOrderStatus();

                        if ("2".equals(currentOrder.getIs_free())) {
                            payMoneyTipsText.setText("");
                        } else {
                            payMoneyTipsText.setText("¥");
                        }
                    } else {
                        hideLoading();
                    }
                } catch (Exception ex) {
                    hideLoading();
                }
            }

            @Override
            public void onError(String error) {
                hideLoading();
                // Subscribers are told there is no order when the request fails.
                EventBus.getDefault().post(new FlaggedItem(null, true));
            }
        });
    }

    private void loadMoney() {
        // Skipped until an order is loaded, because the balance is also written into currentOrder.
        if (currentOrder == null) {
            return;
        }

        showLoading();
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                AccountDetails details = JsonUtils.fromJson(data, AccountDetails.class);
                if (details != null) {
                    // This text is what onPayClick parses to decide whether the wallet covers the
                    // fee.
                    myMoneyText.setText(details.getUser_money());
                    currentOrder.setWallet(details.getUser_money());
                    refreshAdapters();
                }
                hideLoading();
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
                hideLoading();
            }
        });
    }

    /**
     * With timeout 1, it shows a dialog whose confirm posts the timeout request and then reloads
     * the order. Otherwise it opens the screen matching orderStatus. A type 2 order in status 0,
     * status 0 itself, and unlisted statuses keep the user here.
     */
    private void handleOrderStatus() {
        if (timeout == 1) {
            DialogUtil.showTipDialog(getActivity(), "温馨提示",
                    "已超时，您5分钟未取车，请重新支付！", "确定", new DialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            showLoading();
                            Map<String, String> paras = new HashMap<>();
                            paras.put("order_id", "" + orderId);


                            String url = "app/services/timeout";
                            // Unlike the pay requests, which pick the Z endpoint only for
                            // show_type 2, this one uses it for any show_type other than 1.
                            if (currentOrder.getShow_type() != 1) {
                                url = "app/Zservices/timeout";
                            }
                            HttpManager.getExistingInstance().postFormData(url, paras, new HttpManager.HttpCallback() {
                                @Override
                                public void onSuccess(String data, String msg) {
                                    // The order is reloaded after the server resets the timeout,
                                    // so a new fee and status are shown.
                                    loadCurrentOrder(2);
                                    hideLoading();
                                }

                                @Override
                                public void onError(String error) {
                                    hideLoading();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            Intent intent = new Intent();
            if (orderType == 2 && orderStatus == 0) {
                return;
            }

            switch (orderStatus) {
                case 0:
                    break;
                // Statuses 2 and 3 open the pick-up-in screen with type 1; show_type other than 1
                // selects the Control variant.
                case 2:
                case 3:
                    Class clazz = PickUpInActivity.class;
                    if (currentOrder.getShow_type() != 1) {
                        clazz = ControlPickUpInActivity.class;
                    }
                    intent.setClass(getActivity(), clazz);
                    intent.putExtra("type", 1);
                    intent.putExtra("order_id", orderId);
                    startActivity(intent);
                    break;
                case 4:
                case 5:
                    // Statuses 4 and 5 open pick-up-out only once paid; unpaid orders stay here so
                    // the fee can be paid.
                    if (payStatus == 1) {
                        Class clazz2 = PickUpOutActivity.class;
                        if (currentOrder.getShow_type() != 1) {
                            clazz2 = ControlPickUpOutActivity.class;
                        }
                        intent.setClass(getActivity(), clazz2);
                        intent.putExtra("type", 2);
                        intent.putExtra("order_id", orderId);
                        startActivity(intent);
                    }
                    break;
                // Statuses 6 and 7 open the pick-up-in screen with type 2.
                case 6:
                case 7:
                    Class clazz3 = PickUpInActivity.class;
                    if (currentOrder.getShow_type() != 1) {
                        clazz3 = ControlPickUpInActivity.class;
                    }
                    intent.setClass(getActivity(), clazz3);
                    intent.putExtra("type", 2);
                    intent.putExtra("order_id", orderId);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

}
