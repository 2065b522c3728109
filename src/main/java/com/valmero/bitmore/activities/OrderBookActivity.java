/*
 * Reserves the parking space described by the ParkingLocation passed in the intent, then
 * optionally takes a payment for it before closing. On each resume it refreshes the user's default
 * car, the service price and the wallet balance. Tapping the reserve button either books the space
 * outright or creates an order whose order_id is kept in orderId and may open a payment sheet.
 * WeChat results arrive as an EventBus WxEvent, Alipay results arrive through the handler, and
 * wallet results come from the server reply. The flags paid and waitingPay tie these paths
 * together, and destroying the screen cancels an order that was created but never paid.
 */
package com.valmero.bitmore.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.model.AdBean;
import com.valmero.bitmore.model.AlipayOrder;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.PaymentResult;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.event.WxEvent;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.model.order.AlipayResult;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.RoundImageView;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.date.DateUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.pay.AlipayHelper;
import com.valmero.bitmore.utils.pay.WxPayHelper;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderBookActivity extends BaseActivity implements View.OnClickListener {

    private Banner bannerView;

    private TextView pickUpTv;

    private TextView carNameTv;
    private TextView carTypeTv;
    private TextView carMileageTv;
    private TextView carPlateTv;
    private TextView defaultTv;   // 默认车辆提示文字
    private TextView processExplainTv;
    private TextView mainExplainTv;
    private TextView mainExplainTv1;

    private TextView orderDateTv;
    private TextView bitLocationTv;

    private LinearLayout platLayout;
    private ImageView editIv;

    private View walletLayout;
    private TextView walletTv;

    private View payView;
    private View wxLayout;
    private View aliLayout;
    private TextView wxTv;
    private TextView aliTv;
    private TextView payMoneyTv;
    private Button payBtn;

    /**
     * Keys for the payment method; payType holds one of them, and both selectPayType and the pay
     * button's switch compare against these exact strings.
     */
    private static final String WX_TYPE = "wx";
    private static final String ALI_TYPE = "ali";
    private static final String WALLET_TYPE = "wallet";
    /**
     * Read from the intent extra in getIntentData and used by initData and onResume, so it must be
     * set before either runs; its id goes out as cars_id on every reserve and payment request.
     */
    private ParkingLocation parkingLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_book);
    }

    @Override
    protected void initUi() {
        super.initUi();
        titleTv.setText("预定车位");
        bannerView = (Banner) findViewById(R.id.banner_vp);
        pickUpTv = (TextView) findViewById(R.id.pick_up_tv);

        carNameTv = (TextView) findViewById(R.id.car_name_tv);
        carTypeTv = (TextView) findViewById(R.id.car_type_tv);
        carMileageTv = (TextView) findViewById(R.id.car_mileage_tv);
        carPlateTv = (TextView) findViewById(R.id.car_plate_tv);
        defaultTv = (TextView) findViewById(R.id.default_tv);

        processExplainTv = (TextView) findViewById(R.id.process_explain_tv);
        mainExplainTv = (TextView) findViewById(R.id.main_explain_tv);
        mainExplainTv1 = (TextView) findViewById(R.id.main_explain_tv1);
        orderDateTv = (TextView) findViewById(R.id.order_date_tv);
        bitLocationTv = (TextView) findViewById(R.id.bit_location_tv);
        bitLocationTv.setVisibility(View.VISIBLE);

        platLayout = (LinearLayout) findViewById(R.id.plat_ll);
        editIv = (ImageView) findViewById(R.id.bianji_iv);

        walletLayout = findViewById(R.id.wallet_ll);
        walletTv = (TextView) findViewById(R.id.wallet_tv);

        payView = findViewById(R.id.pay_view);

        wxLayout = findViewById(R.id.wx_ll);
        aliLayout = findViewById(R.id.ali_ll);
        wxTv = (TextView) findViewById(R.id.wx_tv);
        aliTv = (TextView) findViewById(R.id.ali_tv);
        payBtn = (Button) findViewById(R.id.pay_btn);
        payMoneyTv = (TextView) findViewById(R.id.pay_money_tv);

        editIv.setImageResource(R.mipmap.ic_car_defalut1);

        // 设置banner高度
        int bannerWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(this, 30.0F);
        // The product 480 times the width is divided as ints before it is widened to float, so the
        // fraction is dropped. For example, a 1080 px screen at density 3 gives 1080 minus 90,
        // which is 990; then 990 * 480 / 699 = 679.
        float bannerHeight = bannerWidth * 480 / 699;
        bannerView.getLayoutParams().height = (int) bannerHeight;
    }

    @Override
    protected void doConfig() {
        // Sets the inherited isEvent flag; onEventMainThread further down only sees WeChat results
        // if this activity receives EventBus events.
        isEvent = true;
    }

    @Override
    protected void getIntentData() {
        // The cast is unchecked; a missing extra leaves parkingLocation null, and initData then
        // throws when it reads the name.
        parkingLocation = (ParkingLocation) getIntent().getSerializableExtra("parkingLocationBean");
    }

    @Override
    protected void initData() {
        super.initData();
        // The same location name fills both the header explanation and the prefixed location line
        // below it.
        processExplainTv.setText(parkingLocation.getName());
        bitLocationTv.setText("停车位：" + parkingLocation.getName());
        Date date = new Date();
        // The order time shown is the device clock at the moment the screen opens, not a time
        // returned by the server.
        orderDateTv.setText(DateUtils.formatTimestamp(date.getTime(), "yyyy-MM-dd HH:mm:ss"));
        mainExplainTv.setText("收取预定车位服务费定金，按次收费。");
        mainExplainTv1.setText("预定后超过25分钟，系统自动取消预定车位");
        loadBannerAds();
    }

    private void loadDefaultCar() {
        // The loading indicator started here is cleared in both callbacks, so every exit path ends
        // it.
        startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        final Map<String, String> params = new HashMap<>();
        // The session token is the only parameter; the server chooses which car counts as the
        // default.
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonBody, String msg) {
                CarInfo carInfo = JsonUtils.fromJson(jsonBody, CarInfo.class);
                carNameTv.setText(carInfo.getBrand_name());
                carTypeTv.setText(carInfo.getModel_name());
                carMileageTv.setText("行驶里程：" + carInfo.getRoad_haul() + "km");
                carPlateTv.setText("车牌号：" + carInfo.getPlate_no());

                // If_default equal to 1 shows the default badge; any other value hides it.
                if (carInfo.getIf_default() == 1) {
                    defaultTv.setVisibility(View.VISIBLE);
                } else {
                    defaultTv.setVisibility(View.GONE);
                }

                // The plate boxes are cleared first because this runs on every onResume; without
                // it each return to the screen would add a second copy of the plate.
                platLayout.removeAllViews();
                // One item_plat view is inflated per UTF-16 character of the plate. For example, a
                // 7-character plate produces 7 boxes, each holding substring(i, i + 1).
                for (int i = 0; i < carInfo.getPlate_no().length(); i++) {
                    View view = getLayoutInflater().inflate(R.layout.item_plat, null);
                    TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
                    titleTv.setText(carInfo.getPlate_no().substring(i, i + 1));
                    platLayout.addView(view);
                }
                endLoading();
            }

            @Override
            public void onError(String errorMsg) {

                endLoading();
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        wxLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        pickUpTv.setOnClickListener(this);
        payView.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three loads run in parallel with independent callbacks, so their answers can fill
        // the screen in any order. They rerun each time the activity comes back to the front,
        // including on return from an external payment app.
        loadDefaultCar();
        loadChannelPrice();
        loadWalletBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reservation order exists once orderId is non-empty. Every success path sets paid, so
        // only an order that was abandoned or failed reaches cancelReserve here. A successful
        // cancel empties orderId, which stops a second cancel from being sent.
        if (!paid && StringUtils.isNotEmpty(orderId)) {
            cancelReserve();
        }
    }

    private void selectPayType(String type) {
        // payType is stored before the selection is shown, so a string other than the three keys
        // is kept but leaves every option unselected.
        payType = type;
        wxTv.setSelected(false);
        aliTv.setSelected(false);
        walletTv.setSelected(false);
        // All three labels are deselected first, so exactly one shows as chosen for a known key.
        switch (payType) {
            case WX_TYPE:
                wxTv.setSelected(true);
                break;
            case ALI_TYPE:
                aliTv.setSelected(true);
                break;
            case WALLET_TYPE:
                walletTv.setSelected(true);
                break;
        }
    }

    private void loadChannelPrice() {
        final Map<String, String> params = new HashMap<>();
        // The id is turned into a string by concatenation, because form parameters are strings.
        params.put("cars_id", parkingLocation.getId() + "");
        params.put("package", "app");
        params.put("channel", "4");
        HttpManager.getExistingInstance().postFormData("app/Zservices/channelGoods", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String jsonBody, String msg) {
                        try {
                            JSONObject object = new JSONObject(jsonBody);
                            // optString returns an empty string when amount is absent, and the
                            // value is shown as sent, with no number formatting. A body that is
                            // not JSON throws into the empty catch and leaves the previous price
                            // text in place.
                            String amount = object.optString("amount");
                            payMoneyTv.setText(amount);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The three method rows only change the selection; nothing is charged until pay_btn is
            // pressed.
            case R.id.wx_ll:
                selectPayType(WX_TYPE);
                break;
            case R.id.ali_ll:
                selectPayType(ALI_TYPE);
                break;
            case R.id.wallet_ll:
                selectPayType(WALLET_TYPE);
                break;
            case R.id.pay_btn:
                // Dispatches on the selected method. payType starts as WX_TYPE and is reset to it
                // each time the sheet opens, so WeChat is used unless the user picks another row.
                switch (payType) {
                    case WX_TYPE:
                        payWithWechat();
                        break;
                    case ALI_TYPE:
                        payWithAlipay();
                        break;
                    case WALLET_TYPE:
                        payWithWallet();
                        break;
                }
                // The sheet is hidden as soon as payment starts, whatever the result. A failed
                // payment is handled by the WeChat event or the Alipay handler, a refused payment
                // request by its error answer; each releases the reservation.
                payView.setVisibility(View.GONE);
                break;
            case R.id.pick_up_tv:
                // show_type 1 books through the endpoint that creates no payment order; any other
                // value goes through the order flow, which can ask for payment.
                if (parkingLocation.getShow_type() == 1) {
                    reserveDirect();
                } else {
                    reserveWithPayment();
                }
                break;
            // Tapping the sheet's backdrop dismisses it and releases the order at once rather than
            // waiting for onDestroy.
            case R.id.pay_view:
                payView.setVisibility(View.GONE);
                // cancelReserve sends the current orderId; after a successful cancel orderId is
                // empty, so a later onDestroy sends nothing.
                cancelReserve();
                break;
            default:
                break;
        }
    }

    private void reserveDirect() {
        final Map<String, String> params = new HashMap<>();
        params.put("cars_id", parkingLocation.getId() + "");
        params.put("package", "app");
        HttpManager.getExistingInstance().postFormData("app/services/reserve", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String jsonBody, String msg) {
                        // Posts the same CountFlag as finishWithSuccess but leaves paid unchanged;
                        // no orderId is created on this path.
                        EventBus.getDefault().post(new CountFlag(0, true));
                        finish();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.show("车位暂不可预订，请使用其他车位！", ToastUtils.TYPE_ERROR);
                    }
                });
    }

    private void reserveWithPayment() {
        final Map<String, String> params = new HashMap<>();
        params.put("cars_id", parkingLocation.getId() + "");
        params.put("package", "app");
        HttpManager.getExistingInstance().postFormData("app/Zservices/reserve", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String jsonBody, String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonBody);
                            // orderId is stored before is_payment is read, so an order exists even
                            // on the no-payment branch. If is_payment is missing, getBoolean
                            // throws, neither branch runs, and the order remains for onDestroy to
                            // cancel.
                            orderId = jsonObject.optString("order_id");
                            // A true is_payment opens the sheet with WeChat preselected; false
                            // means nothing is owed and the screen closes as a success.
                            if (jsonObject.getBoolean("is_payment")) {
                                selectPayType(WX_TYPE);
                                payView.setVisibility(View.VISIBLE);
                            } else {
                                finishWithSuccess();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        ToastUtils.show("车位暂不可预订，请使用其他车位！", ToastUtils.TYPE_ERROR);
                    }
                });
    }

    private void loadWalletBalance() {
        startLoading();
        // Called with null parameters, so the request carries only what HttpManager adds itself.
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonBody, String msg) {
                AccountDetails info = JsonUtils.fromJson(jsonBody, AccountDetails.class);
                if (info != null) {
                    // The balance is wrapped in a coloured font tag, and Html.fromHtml below turns
                    // it into styled text; an unparsable reply leaves the label unchanged.
                    String balance = "<font color = \"#FF511B\">（" + info.getUser_money() + "元）</font>";
                    String text = "钱包支付" + balance;
                    walletTv.setText(Html.fromHtml(text));
                }
                endLoading();
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.show(errorMsg, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }

    private void createWalletsReserve() {
        startLoading();
        Map<String, String> map = new HashMap<>();
        map.put("package", "app");
        HttpManager.getExistingInstance().postFormData("app/services/wallets", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonBody, String msg) {
                finishWithSuccess();
            }

            @Override
            public void onError(String errorMsg) {
                endLoading();
                ToastUtils.show(errorMsg, ToastUtils.TYPE_ERROR);
            }
        });
    }

    private void payWithWechat() {
        startLoading();
        final Map<String, String> params = new HashMap<>();
        // All three payment methods send the same order_id, package and cars_id and differ only in
        // type, so the server must already hold the order from reserveWithPayment.
        params.put("order_id", orderId);
        params.put("package", "app");
        params.put("type", "wechat");
        params.put("cars_id", parkingLocation.getId() + "");
        HttpManager.getExistingInstance().postFormData("app/Zservices/reservePayment", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonBody, String msg) {
                endLoading();
                PaymentResult result = JsonUtils.fromJson(jsonBody, PaymentResult.class);
                // waitingPay is raised just before the WeChat app is launched, so only a WxEvent
                // that follows this call is acted on.
                waitingPay = true;
                WxPayHelper.pay(OrderBookActivity.this, result);
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.show(errorMsg, ToastUtils.TYPE_ERROR);
                endLoading();
                // If the server refuses to prepare a payment, the order is released right away
                // instead of being held until the screen closes.
                cancelReserve();
            }
        });
    }

    private void payWithAlipay() {
        startLoading();
        final Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("package", "app");
        params.put("type", "alipay");
        params.put("cars_id", parkingLocation.getId() + "");
        HttpManager.getExistingInstance().postFormData("app/Zservices/reservePayment", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonBody, String msg) {
                endLoading();
                AlipayOrder result = JsonUtils.fromJson(jsonBody, AlipayOrder.class);
                // The handler field receives the Alipay outcome as a message with what equal to 1.
                // waitingPay is not used on this path.
                AlipayHelper.pay(OrderBookActivity.this, result.getPayinfo(), handler);
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.show(errorMsg, ToastUtils.TYPE_ERROR);
                endLoading();
                cancelReserve();
            }
        });
    }

    private void payWithWallet() {
        startLoading();
        final Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("package", "app");
        params.put("type", "wallet");
        params.put("cars_id", parkingLocation.getId() + "");
        HttpManager.getExistingInstance().postFormData("app/Zservices/reservePayment", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonBody, String msg) {
                endLoading();
                // The server charges the wallet itself, so a successful reply already means the
                // order is settled.
                paid = true;
                finishWithSuccess();
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.show(errorMsg, ToastUtils.TYPE_ERROR);
                endLoading();
                cancelReserve();
            }
        });
    }

    private void cancelReserve() {
        Map<String, String> params = new HashMap<>();
        // The order to cancel is read from orderId when the request is built, not when the reply
        // arrives.
        params.put("order_id", orderId);
        params.put("package", "app");
        HttpManager.getExistingInstance().postFormData("app/services/cancelReserve", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonBody, String msg) {
                // Emptying orderId marks the order as released, so onDestroy's check skips any
                // further cancel.
                orderId = "";
            }

            @Override
            public void onError(String errorMsg) {
                // On failure orderId is kept, so if paid is still false, onDestroy tries the
                // cancel again.
                ToastUtils.show(errorMsg, ToastUtils.TYPE_ERROR);
            }
        });
    }

    public void onEventMainThread(final WxEvent event) {
        // WxEvent results that arrive while no WeChat payment is pending are ignored. With the
        // EventBus 2 naming convention, this method runs on the main thread.
        if (waitingPay) {
            // The flag is cleared before the result is checked, so a duplicate event for the same
            // payment is ignored.
            waitingPay = false;
            if (event.isSuccess()) {
                paid = true;
                finishWithSuccess();
            } else {
                cancelReserve();
                ToastUtils.show(event.getMsg(), ToastUtils.TYPE_ERROR);
            }
        }
    }

    private void finishWithSuccess() {
        // Setting paid first keeps onDestroy, which runs after finish, from cancelling the order
        // that just succeeded.
        paid = true;
        // Posted on the default bus before closing so other screens can react to the new
        // reservation; the arguments are passed as given.
        EventBus.getDefault().post(new CountFlag(0, true));
        finish();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so handleMessage can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // msg.obj is cast unchecked to a string map, and AlipayResult.parse fills the
                    // status and memo read below.
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.parse();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        paid = true;
                        finishWithSuccess();
                        ToastUtils.show("支付成功");
                    } else {
                        // Any non-success status, cancelled by the user or otherwise, releases the
                        // order and shows the memo returned with the result.
                        cancelReserve();
                        ToastUtils.show(payResult.getMemo(), ToastUtils.TYPE_ERROR);
                    }
                    break;
            }
        }
    };


    /**
     * Shared payment state: payType picks the method, orderId names the server order, paid stops
     * the cancel in onDestroy, and waitingPay gates the WeChat event.
     */
    private String payType = WX_TYPE;
    /**
     * Null until reserveWithPayment stores the server's order_id, and emptied again by a
     * successful cancelReserve.
     */
    private String orderId;
    private boolean paid = false;
    private boolean waitingPay = false;

    /**
     * 加载广告轮播图
     */
    private void loadBannerAds() {
        Map<String, String> param = new HashMap<>();
        // The server chooses the ads from this type value; the reply is expected to be a JSON list
        // of AdBean.
        param.put("type", "7");
        HttpManager.getExistingInstance().postFormData("v_shop/parking/adv", param, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonBody, String msg) {
                List<AdBean> lst = JsonUtils.jsonToList(jsonBody, new TypeToken<List<AdBean>>() {
                }.getType());
                // An empty list, a null list and a request error all end in showBanners(null), so
                // the banner always starts with at least one page.
                if (lst != null && lst.size() > 0) {
                    showBanners(lst);
                } else {
                    showBanners(null);
                }
            }

            @Override
            public void onError(String errorMsg) {
                showBanners(null);
            }
        });
    }

    private void showBanners(final List<AdBean> images) {
        if (images != null && images.size() > 0) {
            // Each AdBean adds its picture address in list order, which sets the order of the
            // banner pages.
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < images.size(); i++) {
                AdBean bean = images.get(i);
                urls.add(bean.getPicture());
            }
            // Pages turn every 3000 ms with the default transition; the style and indicator values
            // are passed through to the library unchanged.
            bannerView.setImages(urls).setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    try {
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.ic_load_fail1).fallback(R.mipmap.ic_load_fail1)
                                .error(R.mipmap.ic_load_fail1);
                        // FIT_XY stretches the image to fill the page, ignoring its aspect ratio;
                        // the banner height was already set to match in initUi.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(OrderBookActivity.this)
                                .load(path).apply(options).into(imageView);
                    } catch (Exception e) {
                        LogUtil.error("Exception->", e.getMessage(), e);
                    }

                }

                @Override
                public ImageView createImageView(Context context) {
                    // Each page is built as a RoundImageView instead of a plain ImageView.
                    return new RoundImageView(context);
                }
            }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
        } else {
            // With no ads, a one-entry list keeps a single page, drawn by the same loader with its
            // fallback images, instead of leaving the banner empty.
            List<String> urls = new ArrayList<String>();
            urls.add("");
            bannerView.setImages(urls).setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    try {
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.ic_load_fail1).fallback(R.mipmap.ic_load_fail1)
                                .error(R.mipmap.ic_load_fail1);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(OrderBookActivity.this)
                                .load(path).apply(options).into(imageView);
                    } catch (Exception e) {
                        LogUtil.error("Exception->", e.getMessage(), e);
                    }

                }

                @Override
                public ImageView createImageView(Context context) {
                    return new RoundImageView(context);
                }
            }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
        }
    }
}
