/*
 * Shows one parking spot and the user's default car. The page serves either self-service parking
 * or booking, chosen by the "order" intent flag. Ads load once in initData. Each onResume fires
 * four independent requests: car, service details, package prices and current order. A failed
 * service lookup or an existing order closes the page. The main button either registers the spot
 * and then opens a pick-up screen chosen from the current order, or forwards the spot to
 * OrderBookActivity. Incoming CountFlag or TextHolder events also close the page.
 */
package com.valmero.bitmore.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.activities.car.AddCarActivity;
import com.valmero.bitmore.activities.zbar.WeChatCaptureActivity;
import com.valmero.bitmore.model.AdBean;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.event.TextHolder;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.model.order.ServiceInfo;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.PermissionUtil;
import com.valmero.bitmore.utils.RoundImageView;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.DialogUtil;
import com.youth.banner.Banner;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆介绍  （存车和预定）
 */
public class ParkingCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 车位名称
     */
    private TextView parkTv, parkBitTv;
    /**
     * 根布局，点击关闭页面
     */
    private View rootView;
    /**
     * 提示
     */
    private TextView tipTv;
    /**
     * 使用停车场的车位
     */
    private ParkingLocation parkingLocation;
    /**
     * scan_tv 扫码停车
     */
    private TextView scanTv, reserveTv;
    /**
     * 用户车名，车型号，行驶里程，车牌号，默认车辆标记
     */
    private TextView carNameTv, carTypeTv, carMileageTv, carPlateTv, defaultTv;
    /**
     * 编辑车辆信息
     */
    private ImageView editIv, bannerIv;
    /**
     * 车牌号布局
     */
    private LinearLayout plateLayout;
    /**
     * 过程
     */
    private TextView processExplainTv;
    /**
     * 概述
     */
    private TextView mainExplainTv;
    /**
     * 轮播
     */
    private Banner banner;

    /***
     * 区分是停车还是 预定
     */
    private String flag = "";

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_car);
    }

    @Override
    protected void initUi() {
        super.initUi();
        banner = findViewById(R.id.banner_vp);

        scanTv = findViewById(R.id.scan_tv);
        carNameTv = findViewById(R.id.car_name_tv);
        carTypeTv = findViewById(R.id.car_type_tv);
        carMileageTv = findViewById(R.id.car_mileage_tv);
        carPlateTv = findViewById(R.id.car_plate_tv);
        defaultTv = findViewById(R.id.default_tv);
        processExplainTv = findViewById(R.id.process_explain_tv);
        mainExplainTv = findViewById(R.id.main_explain_tv);
        reserveTv = findViewById(R.id.reserve_tv);
        bannerIv = findViewById(R.id.banner_iv);
        plateLayout = findViewById(R.id.plat_ll);
        editIv = findViewById(R.id.bianji_iv);

        parkTv = findViewById(R.id.park_tv);
        parkBitTv = findViewById(R.id.park_bit_tv);
        rootView = findViewById(R.id.root_view);
        tipTv = findViewById(R.id.tip_tv);

        // Resets the edit icon to the default car image for both modes; the car data loaded later
        // does not change it.
        editIv.setImageResource(R.mipmap.ic_car_defalut1);
        // Any flag other than "order", including null from a missing extra, falls into the
        // self-parking branch, because equals is called on the literal.
        if ("order".equals(flag)) {
            reserveTv.setText("确认预定");
            scanTv.setVisibility(View.GONE);
            scanTv.setText("");
            titleTv.setText("预定车位");

        } else {
            reserveTv.setText("立即停车");
            scanTv.setText("扫码停车");
            // The scan button is hidden in both modes; only its label differs, so scanning starts
            // only if the view is made visible and clicked.
            scanTv.setVisibility(View.GONE);
            titleTv.setText("自助停车");
        }
        // Reads parkingLocation and flag, so getIntentData must have run before initUi; a missing
        // "parkingLocationBean" extra would throw here.
        parkTv.setText(parkingLocation.getPark_name());
        parkBitTv.setText(parkingLocation.getName());


        // The banner is 30dp narrower than the screen, matching the page's horizontal margins.
        int screenWidth = ScreenUtils.getScreenWidth()-ScreenUtils.dpToPx(this,30);
        //设置图片高度
        int height = 480*screenWidth/699;
        banner.getLayoutParams().height = height;
    }

    @Override
    protected void doConfig() {
        // Sets the base class's isEvent switch for this page; the onEventMainThread methods below
        // follow EventBus's main-thread handler naming.
        isEvent = true;
    }

    @Override
    protected void getIntentData() {
        // The same "parkingLocationBean" key is used when the spot is forwarded to
        // OrderBookActivity in onClick.
        parkingLocation = (ParkingLocation) getIntent().getSerializableExtra("parkingLocationBean");
        // May be null when the caller sets no flag; the "order".equals checks handle that as
        // self-parking.
        flag = getIntent().getStringExtra("flag");
    }

    @Override
    protected void initData() {
        super.initData();
        // Ads load only once per page here, while car, service, price and order data reload on
        // every onResume.
        loadParkingAdverts();
    }

    /**
     * Posts the user's token for the default car. Success fills the text fields and rebuilds the
     * plate as one chip per character. Any error is taken to mean the user has no car, and the
     * add-car dialog is offered.
     */
    private void loadUserCar() {
        startLoading();
        // Assumes a logged-in user; a null UserInfo would throw before the request is sent.
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> param = new HashMap<>();
        param.put("token", userInfo.getToken());

        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", param,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String res, String msg) {
                        CarInfo carInfo = JsonUtils.fromJson(res, CarInfo.class);
                        carNameTv.setText(carInfo.getBrand_name());
                        carTypeTv.setText(carInfo.getModel_name());
                        carMileageTv.setText("行驶里程：" + carInfo.getRoad_haul() + "km");
                        carPlateTv.setText("车牌号：" + carInfo.getPlate_no());

                        // Clears old chips first, because onResume reruns this request and the
                        // plate would otherwise be appended again each time.
                        plateLayout.removeAllViews();
                        // One item_plat view per character: a seven-character plate yields seven
                        // chips. substring(i, i + 1) takes one UTF-16 unit, which covers a leading
                        // Chinese province character.
                        for (int i = 0; i < carInfo.getPlate_no().length(); i++) {
                            View carNumView = getLayoutInflater().inflate(R.layout.item_plat, null);
                            TextView titleTv = (TextView) carNumView.findViewById(R.id.title_tv);
                            titleTv.setText(carInfo.getPlate_no().substring(i, i + 1));
                            plateLayout.addView(carNumView);
                        }
                        // Only if_default == 1 shows the default marker; every other value hides
                        // it, so a reused page never keeps a stale marker.
                        if (carInfo.getIf_default() == 1) {
                            defaultTv.setVisibility(View.VISIBLE);
                        } else {
                            defaultTv.setVisibility(View.GONE);
                        }
                        endLoading();
                    }

                    @Override
                    public void onError(String err) {
                        endLoading();
                        // Reached on any request failure, not only when the server reports no car.
                        showAddCarDialog("提示", "请先添加车辆信息");
                    }
                });
    }

    /**
     * Confirm opens AddCarActivity and closes this page. Cancel does nothing, leaving the user on
     * the page without car data.
     */
    private void showAddCarDialog(String title, String msg) {
        DialogUtil.showConfirmDialog(this, title, msg, "确定", new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                normalIntent(ParkingCarActivity.this, AddCarActivity.class);
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * 加载套餐商品，并显示价格提示信息
     */
    private void loadChannelGoods() {
        // The spot id is sent as cars_id with package "app", the same pair reserveCar sends.
        Map<String, String> param = new HashMap<>();
        param.put("cars_id", "" + parkingLocation.getId());
        param.put("package", "app");

        HttpManager.getExistingInstance().postFormData("app/Zservices/channelGoods", param,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String res, String msg) {
                        try {
                            // Expects a JSON array of packages. [{"name":"A","amount":"10"}]
                            // becomes "A：10元" plus a newline. An empty array blanks the tip. A
                            // parse failure is swallowed and leaves the previous tip text.
                            JSONArray jsonArray = new JSONArray(res);
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                sb.append(jsonObject.optString("name"));
                                sb.append("：");
                                sb.append(jsonObject.optString("amount") + "元");
                                sb.append("\n");
                            }
                            tipTv.setText(sb.toString());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String err) {

                    }
                });
    }

    /**
     * Fetches the spot's service description and image. Unlike the other resume requests, failure
     * here closes the page with a toast, so the page stays open only for a usable spot.
     */
    private void loadServiceDetails() {
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> param = new HashMap<>();
        param.put("token", userInfo.getToken());
        param.put("cars_id", "" + parkingLocation.getId());

        HttpManager.getExistingInstance().postFormData("app/services/details", param,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String res, String msg) {
                        ServiceInfo serviceInfo = JsonUtils.fromJson(res, ServiceInfo.class);
                        processExplainTv.setText(serviceInfo.getProducts_detail());
                        mainExplainTv.setText(serviceInfo.getCarton());
                        String imageUrl = serviceInfo.getImg();
                        // The image URL comes from the service details, so the large picture
                        // refreshes on every resume.
                        showCarImage(imageUrl);
                    }

                    @Override
                    public void onError(String err) {
                        ToastUtils.show("车位暂时不能使用", ToastUtils.TYPE_ERROR);
                        finish();
                    }
                });
    }

    private void showCarImage(String imageUrl) {
        LogUtil.log("setImage", "setImage:" + imageUrl);
        // An empty URL skips loading, leaving bannerIv at its previous size and image, but the
        // click listener below is still attached.
        if (StringUtils.isNotEmpty(imageUrl)) {
            LogUtil.log("setImage", "setImage1:" + imageUrl);
            Glide.with(ParkingCarActivity.this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showBitmap(resource,transition);
                        }
                        public void showBitmap(Bitmap resource, Transition<? super Bitmap> transition){
                           LogUtil.log("setImage", "setImage2:" + imageUrl);
                            int width=resource.getWidth();
                            int height=resource.getHeight();
                            //设置图片高度
                            int h = (ScreenUtils.getScreenWidth()- ScreenUtils.dpToPx(ParkingCarActivity.this,20))*height/width;
                            bannerIv.getLayoutParams().height = h;
                            bannerIv.setImageBitmap(resource);
                        }
                    });
        }
        // Tapping the image opens a full-screen preview of the same URL captured by this method.
        bannerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.hyfun.preview.ImagePreview.show(ParkingCarActivity.this, imageUrl, false);
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        scanTv.setOnClickListener(this);
        reserveTv.setOnClickListener(this);
        // Tapping outside the content closes the page, first posting CountFlag(3, false) so other
        // subscribers learn of the dismissal.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new CountFlag(3, false));
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The four requests run concurrently and their callbacks arrive in any order, so
        // checkCurrentOrder or loadServiceDetails may finish the page while the others are still
        // filling views.
        loadUserCar();
        loadServiceDetails();
        loadChannelGoods();
        checkCurrentOrder();
    }

    private void checkCurrentOrder() {
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> param = new HashMap<>();
        param.put("token", userInfo.getToken());

        HttpManager.getExistingInstance().postFormData("app/orders/current", param,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String res, String msg) {
                        try {
                            // Any parsable current order is enough to close the page, so
                            // self-parking or booking starts only when the user has none. Parse
                            // errors are swallowed and leave the page open.
                            OrderBean orderBean = JsonUtils.fromJson(res, OrderBean.class);
                            if (orderBean != null) {
                                ToastUtils.show("您已有订单！", ToastUtils.TYPE_ERROR);
                                ParkingCarActivity.this.finish();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String err) {

                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // The intent is used only in the booking branch; the self-parking path starts its screens
        // from navigateToPickUp.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.reserve_tv://预定按钮
                // Self-parking first registers the spot with the server; booking only hands the
                // spot to OrderBookActivity, which handles the reservation.
                if (!"order".equals(flag)) {
                    sendCarCode();
                } else {
                    intent.setClass(this, OrderBookActivity.class);
                    intent.putExtra("parkingLocationBean", parkingLocation);
                    startActivity(intent);
                }
                break;
            case R.id.scan_tv:
                // Scanning is offered only in self-parking mode; in booking mode a click on the
                // scan button does nothing.
                if (!"order".equals(flag)) {
                    checkCameraPermission();
                }
                break;
        }
    }

    /**
     * Posts only the spot id, with no token. Success chains into navigateToPickUp to look up the
     * order just created. Failure shows the server's error text as a toast.
     */
    private void sendCarCode() {
        startLoading();
        Map<String, String> param = new HashMap<>();
        param.put("cars_id", "" + parkingLocation.getId());

        HttpManager.getExistingInstance().postFormData("app/services/codeCars", param,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String res, String msg) {
                        endLoading();
                        navigateToPickUp();
                    }

                    @Override
                    public void onError(String err) {
                        endLoading();
                        ToastUtils.show(err, ToastUtils.TYPE_ERROR);
                    }
                });
    }

    /**
     * Shows the loading dialog with a robot-responding message and posts the spot id as aid with
     * status 3; only failures are reported, as a toast.
     */
    private void pushOperation() {
        startLoading();
        loadingDialog.setMessage("机器人响应中");
        Map<String, String> param = new HashMap<>();
        param.put("aid", "" + parkingLocation.getId());
        param.put("status", "3");

        HttpManager.getExistingInstance().postFormData("push/operation", param,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String res, String msg) {

                    }

                    @Override
                    public void onError(String err) {
                        ToastUtils.show(err, ToastUtils.TYPE_ERROR);
                    }
                });
    }

    private void navigateToPickUp() {
        // Loading is started again because sendCarCode ended it just before this call; both
        // callbacks here end it.
        startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> param = new HashMap<>();
        param.put("token", userInfo.getToken());

        HttpManager.getExistingInstance().postFormData("app/orders/current", param,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String res, String msg) {
                        endLoading();
                        try {
                            OrderBean orderBean = JsonUtils.fromJson(res, OrderBean.class);
                            // mutex == 1 means a robot is busy, so only a toast is shown and
                            // nothing is started; the same without an order. Otherwise show_type
                            // picks which pick-up screen opens. Both screens get type 1 and the
                            // order id.
                            if (orderBean != null && orderBean.getMutex() == 1) {
                                ToastUtils.show("有机器人正在使用，请稍等！", ToastUtils.TYPE_ERROR);
                            } else if (orderBean != null && orderBean.getShow_type() == 1) {
                                Intent intent = new Intent(ParkingCarActivity.this, PickUpOutActivity.class);
                                intent.putExtra("type", PickUpOutActivity.TYPE_PARKING_OUT);
                                intent.putExtra("order_id", orderBean.getId());
                                startActivity(intent);
                            } else if (orderBean == null) {
                                ToastUtils.show("订单数据异常", ToastUtils.TYPE_ERROR);
                            } else {
                                Intent intent = new Intent(ParkingCarActivity.this, ControlPickUpOutActivity.class);
                                intent.putExtra("type", ControlPickUpOutActivity.TYPE_SCAN);
                                intent.putExtra("order_id", orderBean.getId());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(String err) {
                        endLoading();
                    }
                });

    }

    /**
     * 预定车位
     */
    private void reserveCar() {
        // Reserves the spot. Success posts CountFlag(0, true) and closes the page. Any failure
        // shows a generic unavailable-spot toast instead of the server message.
        Map<String, String> param = new HashMap<>();
        param.put("cars_id", "" + parkingLocation.getId());
        param.put("package", "app");

        HttpManager.getExistingInstance().postFormData("app/services/reserve", param,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String res, String msg) {
                        EventBus.getDefault().post(new CountFlag(0, true));
                        finish();
                    }

                    @Override
                    public void onError(String err) {
                        ToastUtils.show("车位暂不可预订，请使用其他车位！", ToastUtils.TYPE_ERROR);
                    }
                });
    }


    /**
     * Request code 1 must match the case in onRequestPermissionsResult. When the permission is
     * already granted, the capture screen opens right away; otherwise the result callback decides.
     */
    private void checkCameraPermission() {
        if (PermissionUtil.checkPermission(this, null, Manifest.permission.CAMERA,
                1)) {
            openCaptureActivity();
        }
    }


    /**
     * 显示预定超时提示
     */
    private void showReserveTimeoutDialog() {
        // A null button text leaves DialogUtil to choose the confirm label; confirming sends a new
        // reservation for the same spot.
        DialogUtil.showConfirmDialog(this, "温馨提示", "预定超时25分钟，系统自动取消车位预定。", null,
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        reserveCar();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void openCaptureActivity() {
        Intent intent = new Intent();
        intent.setClass(this, WeChatCaptureActivity.class);
        startActivity(intent);
    }

    /**
     * Any TextHolder event closes the page, whatever its content.
     */
    public void onEventMainThread(TextHolder holder) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, as after a cancelled request, counts as a denial
                // and shows the camera-denied notice.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCaptureActivity();
                } else {
                    PermissionUtil.showPermissionDenied(this, "相机");
                }

                break;
        }
    }

    /**
     * Any CountFlag closes the page, whatever its fields, including the flags this page posts
     * itself from reserveCar and the root-view click.
     */
    public void onEventMainThread(CountFlag event) {
        finish();
    }

    /**
     * 加载广告
     */
    private void loadParkingAdverts() {
        Map<String, String> param = new HashMap<>();
        // Requests advert type "6"; the response is parsed as a list of AdBean.
        param.put("type", "6");

        HttpManager.getExistingInstance().postFormData("v_shop/parking/adv", param, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String res, String msg) {
                // A null or empty list and a failed request all lead to showBanner(null), so the
                // banner always gets at least its placeholder page.
                List<AdBean> advList = JsonUtils.jsonToList(res, new TypeToken<List<AdBean>>() {
                }.getType());
                if (advList != null && advList.size() > 0) {
                    showBanner(advList);
                } else {
                    showBanner(null);
                }
            }

            @Override
            public void onError(String err) {
                showBanner(null);
            }
        });
    }

    private void showBanner(List<AdBean> advList) {
        // Collects each ad's picture URL in server order; the banner pages follow that order.
        if (advList != null && advList.size() > 0) {
            List<String> imgUrlList = new ArrayList<>();
            for (int i = 0; i < advList.size(); i++) {
                String url = advList.get(i).getPicture();
                imgUrlList.add(url);
            }
            // Starts autoplay with 3000 ms between pages. Style 1 and indicator gravity 6 are
            // values passed straight to the banner library.
            banner.setImages(imgUrlList)
                    .setImageLoader(new com.youth.banner.loader.ImageLoader() {
                        @Override
                        public void displayImage(final Context context, Object url, ImageView imageView) {
                            try {
                                RequestOptions options = new RequestOptions()
                                        .placeholder(R.mipmap.ic_load_fail1)
                                        .fallback(R.mipmap.ic_load_fail1)
                                        .error(R.mipmap.ic_load_fail1);
                                // FIT_XY stretches each picture to the banner size set in initUi,
                                // so images of another ratio are distorted, not cropped.
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                Glide.with(ParkingCarActivity.this).load(url).apply(options).into(imageView);
                            } catch (Exception e) {
                                LogUtil.error("Exception->", e.getMessage(), e);
                            }
                        }

                        @Override
                        public ImageView createImageView(Context context) {
                            // Pages are drawn in RoundImageView instances rather than plain
                            // ImageViews.
                            return new RoundImageView(context);
                        }
                    }).setBannerAnimation(com.youth.banner.Transformer.Default)
                    .setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
        } else {
            // With no ads, a one-item list keeps the banner showing a single page. Its loader
            // options supply ic_load_fail1 as the placeholder, fallback and error image.
            List<String> imgUrlList = new ArrayList<>();
            imgUrlList.add("");
            banner.setImages(imgUrlList)
                    .setImageLoader(new com.youth.banner.loader.ImageLoader() {
                        @Override
                        public void displayImage(final Context context, Object url, ImageView imageView) {
                            try {
                                RequestOptions options = new RequestOptions()
                                        .placeholder(R.mipmap.ic_load_fail1)
                                        .fallback(R.mipmap.ic_load_fail1)
                                        .error(R.mipmap.ic_load_fail1);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                Glide.with(ParkingCarActivity.this).load(url).apply(options).into(imageView);
                            } catch (Exception e) {
                                LogUtil.error("Exception->", e.getMessage(), e);
                            }
                        }

                        @Override
                        public ImageView createImageView(Context context) {
                            return new RoundImageView(context);
                        }
                    }).setBannerAnimation(com.youth.banner.Transformer.Default)
                    .setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
        }
    }
}
