/*
 * Runs the app's home screen: a pull-to-refresh page with a top advert banner, a one-off advert
 * dialog, the nearest parking lot and the user's current parking order. bindViews restarts
 * location and loads the dialog adverts, registerEventBusIfNeeded loads the banner, and each
 * onResume reloads the nearest lot, the account details and the current order. Each accepted
 * location fix posts a LocationCache event, which onEventMainThread here answers by reloading the
 * nearest lot. The first fix may offer a nearby lot, and a fix that arrives while a report is
 * pending is sent against the order. loadCurrentOrder is the hub: it copies the order into shared
 * fields and redraws the order panels. Depending on its three flags, it also opens the scanner,
 * the lot list or handleOrderAction, which picks a pick-up screen from orderStatus, payStatus and
 * show_type.
 */
package com.valmero.bitmore.fragments.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.c.alert.AlertDialogBuilder;
import com.wmore.app.R;
import com.valmero.bitmore.MyWebViewActivity;
import com.valmero.bitmore.activities.ControlPickUpInActivity;
import com.valmero.bitmore.activities.ControlPickUpOutActivity;
import com.valmero.bitmore.activities.ParkingBitListActivity;
import com.valmero.bitmore.activities.ParkingCarActivity;
import com.valmero.bitmore.activities.ParkingListActivity;
import com.valmero.bitmore.activities.ParkingListFeeActivity;
import com.valmero.bitmore.activities.PickUpInActivity;
import com.valmero.bitmore.activities.PickUpOutActivity;
import com.valmero.bitmore.activities.SelfBitListActivity;
import com.valmero.bitmore.activities.StopMovieActivity;
import com.valmero.bitmore.activities.car.CarActivity;
import com.valmero.bitmore.activities.zbar.WeChatCaptureActivity;
import com.valmero.bitmore.adapters.generic.BaseViewHolder;
import com.valmero.bitmore.adapters.generic.GenericAdapter;
import com.valmero.bitmore.adapters.order.HeaderPagerAdapter;
import com.valmero.bitmore.location.LocationHelper;
import com.valmero.bitmore.model.AdBean;
import com.valmero.bitmore.model.FaultType;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.event.EmptyRecord;
import com.valmero.bitmore.model.event.FlaggedItem;
import com.valmero.bitmore.model.event.LocationCache;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.fragments.BaseFragment;
import com.valmero.bitmore.utils.DialogUtils;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.MapNavUtil;
import com.valmero.bitmore.utils.PermissionUtil;
import com.valmero.bitmore.utils.RoundImageView;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.json.PrefsHelper;
import com.valmero.bitmore.widget.DialogUtil;
import com.youth.banner.Banner;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for most home controls through the onClick switch and acts as the refresh
 * delegate. The delegate is set in initViews, after onCreateView has installed the refresh header.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {


    /**
     * Pull-to-refresh container. A pull reloads the nearest lot and the current order. The
     * animation ends only through stopRefreshing, which runs from the nearest-lot callbacks and
     * from a failed location report.
     */
    private BGARefreshLayout refreshLayout;

    /**
     * Null until the first restartLocation runnable fires 200 ms after bindViews. restartLocation
     * clears it before posting, and the runnable builds a helper only while it is still null, so
     * overlapping restarts create one helper.
     */
    private LocationHelper locationHelper;


    /**
     * Top banner. bindViews sizes its height from the screen width, and showBanner fills it once
     * the type 1 advert request returns.
     */
    private Banner banner;
    private HeaderPagerAdapter homeAdapter;
    private List<View> viewList = new ArrayList<>();


    /**
     * Set to true by the scan tile before it sends its order request. openScanOrList reads it to
     * choose the camera over the lot list.
     */
    private boolean scanMode = false;

    /**
     * When true, the next accepted location fix is sent to reportLocation with the current
     * orderId. onResume and the status_ll1 tap set it. reportLocation's callbacks and
     * handleOrderAction clear it.
     */
    private boolean locationPending = false;
    /**
     * Set only by the status_ll1 tap. A successful report then reloads the order with navigate on,
     * and a failed one shows the enter hint. Both report callbacks clear it.
     */
    private boolean recallPending = false;

    /**
     * Bound to the looper of the thread that creates the fragment. It carries the 200 ms location
     * restart and the 7000 ms delayed pick-up screen; onDestroy drops both.
     */
    Handler handler = new Handler();

    /**
     * Passed to the scanner as its type extra. It is 1 when an order is loaded whose show_type is
     * not 1 and whose type is not 2, and 0 otherwise, including when no order is loaded.
     */
    private int cameraType = 1;

    /**
     * Inflates the layout without a parent, so its root layout params are not resolved against
     * container. Only the refresh layout is looked up here; every other view is looked up in
     * bindViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, null);

        refreshLayout = view.findViewById(R.id.srlayout);
        // setDelegate(this) runs later in initViews, which keeps the header-before-delegate order
        // the comment below asks for.
        setUpRefreshHeader();
        return view;
    }

    private void setUpRefreshHeader(){


        // 可选，自定义下拉刷新UI（必须在 setDelegate(this) 之前调用）
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));

    }

    /**
     * Only sets the base-class flag useEventBus; the views and listeners are set up in bindViews
     * and initViews.
     */
    @Override
    protected void initData() {
        useEventBus = true;


    }

    @Override
    protected void initListeners() {

    }

    /**
     * Looks up every view this fragment uses, sizes the banner, then starts the dialog advert
     * request. restartLocation is called first, but the helper is created only 200 ms later on the
     * handler, after these lookups have finished.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        restartLocation();

        banner = view.findViewById(R.id.banner_vp);

        scanLayout = view.findViewById(R.id.scan_ll);
        autoLayout = view.findViewById(R.id.auto_ll);
        stopCarLayout = view.findViewById(R.id.stop_car_ll);
        walletLayout = view.findViewById(R.id.mine_wallet_ll);

        parkingLayout = view.findViewById(R.id.parking_ll);
        coopLayout = view.findViewById(R.id.coop_ll);


        parkingNameText = view.findViewById(R.id.parking_name_tv);
        parkingDistanceText = view.findViewById(R.id.parking_distance_tv);
        navText = view.findViewById(R.id.nav_tv);
        nav1Text = view.findViewById(R.id.nav_tv1);
        parkingText = view.findViewById(R.id.parking_tv);

        orderLayout = view.findViewById(R.id.order_ll);
        customText = view.findViewById(R.id.custom_tv);
        selfLayout = view.findViewById(R.id.self_ll);

        parkingLotLayout = view.findViewById(R.id.parking_lot_ll);

        platText = view.findViewById(R.id.plat_tv);
        scanPowerText = view.findViewById(R.id.scan_power_tv);

        parkMarkText = view.findViewById(R.id.park_mark_tv);

        carFeeLayout = view.findViewById(R.id.car_fee_ll);

        orderGoneLayout = view.findViewById(R.id.order_gone_ll);
        statusLayout = view.findViewById(R.id.status_ll);
        status1Layout = view.findViewById(R.id.status_ll1);
        powerLayout = view.findViewById(R.id.power_ll);
        oneLayout = view.findViewById(R.id.one_ll);
        twoLayout = view.findViewById(R.id.two_ll);
        parking1Text = view.findViewById(R.id.parking_tv1);
        parkingLotText = view.findViewById(R.id.parking_lot_tv);

        payText = view.findViewById(R.id.pay_tv);
        stateText = view.findViewById(R.id.state_tv1);
        parkingLot1Text = view.findViewById(R.id.parking_lot_tv1);
        goParkText = view.findViewById(R.id.btn1);
        dateText = view.findViewById(R.id.date_tv);
        delayDateText = view.findViewById(R.id.delay_date_tv);

        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Keeps the banner at a 699:480 width-to-height ratio across the screen width less 30 dp
        // of margins. Example for a 1080 px wide screen at 3x density: (1080 - 90) * 480 / 699 =
        // 475200 / 699 = 679 px after integer division. The multiplication comes first so the
        // ratio is not truncated to 0.
        layoutParams.height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(getActivity(), 30)) * 480 / 699;

        // The type 8 advert list feeds showAdDialog. An empty answer or an error shows no dialog.
        loadDialogAdverts();
    }

    /**
     * Wires the listeners. navText and nav1Text then get their own anonymous listeners, and the
     * later setOnClickListener replaces the earlier one. So a tap on nav1Text opens the navigation
     * chooser and does not reach the onClick switch.
     */
    @Override
    protected void initViews() {

        scanLayout.setOnClickListener(this);
        stopCarLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        parkingLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);

        refreshLayout.setDelegate(this);
        coopLayout.setOnClickListener(this);
        stateText.setOnClickListener(this);
        nav1Text.setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        customText.setOnClickListener(this);
        selfLayout.setOnClickListener(this);
        goParkText.setOnClickListener(this);
        scanPowerText.setOnClickListener(this);
        status1Layout.setOnClickListener(this);
        carFeeLayout.setOnClickListener(this);
        // Navigation opens only once a lot or order name is on screen. loadNearestParking or
        // loadCurrentOrder fills parkingNameText, so an empty name means neither has answered with
        // data yet, and an error toast is shown instead.
        navText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isNotEmpty(parkingNameText.getText().toString())){
                    showNavigationChooser();
                }else {
                    ToastUtils.show("还未获取最近停车场！", ToastUtils.TYPE_ERROR);
                }
            }
        });
        nav1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isNotEmpty(parkingNameText.getText().toString())){
                    showNavigationChooser();
                }else {
                    ToastUtils.show("还未获取最近停车场！", ToastUtils.TYPE_ERROR);
                }
            }
        });



    }

    /**
     * Posts type 1 to the advert endpoint and always ends in showBanner. A non-empty list is
     * passed through, while an empty list, a null parse or a request error pass null, which gives
     * a single placeholder slide.
     */
    private void loadTopAdverts() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        HttpManager.getExistingInstance().postFormData("v_shop/parking/adv", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                List<AdBean> banners = JsonUtils.jsonToList(response, new com.google.gson.reflect.TypeToken<List<AdBean>>() {
                }.getType());
                if (banners != null && banners.size() > 0) {

                    showBanner(banners);
                } else {
                    showBanner(null);
                }
            }

            @Override
            public void onError(String error) {
                showBanner(null);

            }
        });
    }

    /**
     * Uses the same endpoint with type 8. Only a non-empty list opens the dialog, and errors are
     * dropped, so a failure shows nothing.
     */
    private void loadDialogAdverts() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "8");
        HttpManager.getExistingInstance().postFormData("v_shop/parking/adv", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                List<AdBean> banners = JsonUtils.jsonToList(response, new com.google.gson.reflect.TypeToken<List<AdBean>>() {
                }.getType());
                if (banners != null && banners.size() > 0) {

                    showAdDialog(banners);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Builds the banner from each advert's picture URL; slides change every 3000 ms. With more
     * than one advert, a tap opens the activity whose fully qualified class name is in that
     * slide's app_link. With exactly one, the listener sits on the banner view itself. A link that
     * names no loadable class, or an activity that fails to start, is caught and nothing opens.
     */
    private void showBanner(final List<AdBean> banners) {
        if (banners != null && banners.size() > 0) {
            List<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < banners.size(); i++) {
                imageUrls.add(banners.get(i).getPicture());
            }
                //设置图片加载器
                banner.setImages(imageUrls).setImageLoader(new com.youth.banner.loader.ImageLoader(){
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        try {
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.mipmap.ic_load_fail1)
                                    .fallback(R.mipmap.ic_load_fail1)
                                    .error(R.mipmap.ic_load_fail1);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(getActivity()).load(path).apply(options).into(imageView);
                        }catch (Exception e){
                            LogUtil.error("Exception->",e.getMessage(),e);
                        }

                    }

                    @Override
                    public ImageView createImageView(Context context) {
                        return new RoundImageView(context);
                    }
                }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
                if (banners.size() > 1) {
                    banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            if (StringUtils.isNotEmpty(banners.get(position).getApp_link())) {
                                try {
                                    // app_link must be the fully qualified name of an activity
                                    // class in this app. A blank link is skipped before
                                    // Class.forName is tried.
                                    Class destinationClass = Class.forName(banners.get(position).getApp_link());
                                    Intent intent = new Intent(getActivity(),
                                            destinationClass);
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                } else {
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (StringUtils.isNotEmpty(banners.get(0).getApp_link())) {
                                    Class destinationClass = Class.forName(banners.get(0).getApp_link());
                                    Intent intent = new Intent(getActivity(),
                                            destinationClass);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }

        } else {
            // With no adverts, the banner still gets one slide built with the same loader and
            // options, and no click listener is attached.
            List<String> imageUrls = new ArrayList<>();
            imageUrls.add("");
            banner.setImages(imageUrls).setImageLoader(new com.youth.banner.loader.ImageLoader(){
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    try {
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.ic_load_fail1)
                                .fallback(R.mipmap.ic_load_fail1)
                                .error(R.mipmap.ic_load_fail1);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(getActivity()).load(path).apply(options).into(imageView);
                    }catch (Exception e){
                        LogUtil.error("Exception->",e.getMessage(),e);
                    }

                }

                @Override
                public ImageView createImageView(Context context) {
                    return new RoundImageView(context);
                }
            }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
        }
    }

    /**
     * Set only by showAdDialog, and replaced on each call. The close button and slide taps dismiss
     * it; they can only fire once it has been created and shown.
     */
    Dialog bannerDialog;

    /**
     * Shows the type 8 adverts in a dialog with its own banner, which shadows the banner field
     * inside this method. The slide and click listeners follow showBanner, except that each tap
     * dismisses the dialog before trying app_link. A close image also dismisses it.
     */
    private void showAdDialog(final List<AdBean> banners) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MessageDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_home, null);
        ImageView closeImg = dialogView.findViewById(R.id.close);
        final Banner banner = dialogView.findViewById(R.id.banner_vp);
        List<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            imageUrls.add(banners.get(i).getPicture());
        }
        //设置图片加载器
        banner.setImages(imageUrls).setImageLoader(new com.youth.banner.loader.ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                try {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.ic_load_fail1)
                            .fallback(R.mipmap.ic_load_fail1)
                            .error(R.mipmap.ic_load_fail1);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(getActivity()).load(path).apply(options).into(imageView);
                } catch (Exception e) {
                    LogUtil.error("Exception->", e.getMessage(), e);
                }

            }

            @Override
            public ImageView createImageView(Context context) {
                return new RoundImageView(context);
            }
        }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
        if (banners.size() > 1) {
            banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    bannerDialog.dismiss();
                    if (StringUtils.isNotEmpty(banners.get(position).getApp_link())) {
                        try {
                            Class destinationClass = Class.forName(banners.get(position).getApp_link());
                            Intent intent = new Intent(getActivity(),
                                    destinationClass);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } else {
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bannerDialog.dismiss();
                    try {
                        if (StringUtils.isNotEmpty(banners.get(0).getApp_link())) {
                            Class destinationClass = Class.forName(banners.get(0).getApp_link());
                            Intent intent = new Intent(getActivity(),
                                    destinationClass);
                            startActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerDialog.dismiss();
            }
        });
        bannerDialog = builder.create();
        bannerDialog.show();
        // The window content is replaced by dialogView after show(), so the builder supplies only
        // the theme and the window, not the layout.
        bannerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        bannerDialog.getWindow().setContentView(dialogView);
    }


    /**
     * 导航选择
     */
    private void showNavigationChooser() {
        // Item position picks the app: 0 calls MapNavUtil.openAmap and 1 calls openBaiduMap. The
        // order of this array must match the switch cases below.
        String[] items = new String[]{"高德地图", "百度地图"};
        new AlertDialogBuilder(getActivity())
                .setStyle(AlertDialogBuilder.Style.BOTTOM)
                .addItems(items)
                .setOnItemClickListener(new AlertDialogBuilder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0: {
                                MapNavUtil.openAmap(getActivity());
                                break;
                            }
                            case 1: {
                                MapNavUtil.openBaiduMap(getActivity());
                                break;
                            }
                            default:
                                break;
                        }

                    }
                })
                .show();
    }

    /**
     * Loads the top banner each time the base class runs this hook, after the base registration
     * has run.
     */
    @Override
    protected void registerEventBusIfNeeded() {
        super.registerEventBusIfNeeded();

        loadTopAdverts();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears currentOrder before the reloads. Until loadCurrentOrder answers, loadNearestParking
     * shows the nearest lot instead of the order's parking, checkNearbyParking sees no order, and
     * the btn1, cancelReservation and showCancelDialog paths do nothing. locationPending is set so
     * that, if the reloaded order is type 2 with status 0, loadCurrentOrder restarts location and
     * the next fix is reported.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentOrder=null;
        loadNearestParking();
        loadAccountInfo();
        locationPending = true;
        loadCurrentOrder(false, false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds one Intent up front, which the cases that set a class reuse. Several taps go through
     * loadCurrentOrder with different flags. scan_ll uses openScan, parking_ll and state_tv1 use
     * navigate, and order_ll uses navigate plus needStartList.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {

            // scanMode is set before the request, so openScanOrList, which either callback can
            // reach, opens the camera.
            case R.id.scan_ll:
                scanMode = true;
                loadCurrentOrder(true, false, false);
                break;
            // Looks up the nearest lot only when checkPermissions returns true. Request code 1001
            // has no case in onRequestPermissionsResult, so after a grant the tile must be tapped
            // again.
            case R.id.auto_ll: {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (PermissionUtil.checkPermissions(getActivity(), permissions, 1001)) {

                    navigateToNearest();

                }


                break;
            }
            case R.id.stop_car_ll:
                intent.setClass(getActivity(), StopMovieActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_wallet_ll:
                navigateTo(getActivity(), CarActivity.class);
                break;

            // Both taps reload the order with navigate on, so handleOrderAction runs on the fresh
            // order unless its mutex is 1.
            case R.id.parking_ll:
                loadCurrentOrder(false, true, false);
                break;
            case R.id.state_tv1:
                loadCurrentOrder(false, true, false);
                break;
            // After the fine-location check, this reloads the order with the loader and navigate
            // on. Only the error callback opens the lot list with flag order. A successful answer
            // with no order opens nothing, and one with an order acts like parking_ll.
            case R.id.order_ll: {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                if (PermissionUtil.checkPermissions(getActivity(), permissions, 1001)) {

                    loadCurrentOrder(false, true, true);

                }


                break;
            }

            // Opens the cooperation page in the in-app web view, passing the address under the url
            // extra.
            case R.id.coop_ll:
                intent.setClass(getActivity(), MyWebViewActivity.class);
                intent.putExtra("url", "https://parking.example/app/views/cooperation");
                startActivity(intent);
                break;
            // Builds a ParkingLocation for ParkingCarActivity from the order's automat id and name
            // and its parking name. Nothing happens before an order is loaded, including right
            // after onResume clears it.
            case R.id.btn1:
                if (currentOrder != null){
                    ParkingLocation bean = new ParkingLocation();
                    bean.setId(currentOrder.getAutomat_id());
                    bean.setName(currentOrder.getAutomat_name());
                    bean.setPark_name(currentOrder.getParking());
                    intent.setClass(getActivity(), ParkingCarActivity.class);
                    intent.putExtra("parkingLocationBean", bean);
                    startActivity(intent);
                }

                break;
            case R.id.self_ll:
                startActivity(new Intent(getActivity(), SelfBitListActivity.class));
                break;
            case R.id.custom_tv:
                DialogUtils.callPhone(getActivity(), "10000000000");
                break;
            // Acts on orderStatus as last loaded. Status 0 asks for confirmation and then calls
            // cancelReservation. Status 1 opens the fault cancel dialog with its left button
            // labelled 否, so that button just closes it. Other statuses do nothing. orderStatus is
            // only written when an order is present, so with no order ever loaded it is 0, and a
            // confirmed cancel returns early in cancelReservation.
            case R.id.scan_power_tv:
                if (orderStatus == 0) {
                    new AlertDialogBuilder(getActivity())
                            .setStyle(AlertDialogBuilder.Style.NORMAL)
                            .setTitle("预定提示")
                            .setMessage("确认取消预定车位！")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelReservation();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .show();
                } else if (orderStatus == 1) {
                    showCancelDialog("否");
                }
                break;
            // status_ll1 is shown only for a type 2 order with status 0. The tap marks a report
            // pending with a recall, shows the loader and restarts location. The next accepted fix
            // goes to reportLocation: success reloads the order with navigate on, and failure
            // shows the enter hint.
            case R.id.status_ll1:
                locationPending = true;
                recallPending = true;
                showLoading();
                restartLocation();
                break;
            case R.id.car_fee_ll:
                intent.setClass(getActivity(), ParkingListFeeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends currentOrder's id rather than the orderId field. On success the order is reloaded
     * without flags so the panels redraw; on error the server message is shown as an error toast.
     */
    private void cancelReservation() {
        if (currentOrder == null) return;

        Map<String, String> params = new HashMap<>();
        params.put("order_id", currentOrder.getId() + "");
        params.put("package","app");

        HttpManager.getExistingInstance().postFormData("app/Zservices/cancelReserve", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                ToastUtils.show("取消成功 ");
                loadCurrentOrder(false, false, false);
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
            }
        });
    }

    // Shows the self-parking entry only for private accounts
    private void loadAccountInfo() {
        // No parameters are sent. A null parse leaves the entry's visibility as it was, and a
        // request error hides it.
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                AccountDetails details = JsonUtils.fromJson(response, AccountDetails.class);
                if (details != null) {
                    if (details.isIs_private()) {
                        selfLayout.setVisibility(View.VISIBLE);
                    } else {
                        selfLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                selfLayout.setVisibility(View.GONE);
            }
        });
    }

    private View scanLayout, stopCarLayout, walletLayout;
    private View parkingLayout, orderLayout;
    private View coopLayout;
    /**
     * oneLayout is shown when no order is loaded, when the order has status 8 and after errors;
     * twoLayout is shown for other orders. loadCurrentOrder toggles them, except on the navigate
     * path that returns early when mutex is 1.
     */
    private View oneLayout, twoLayout;
    private View autoLayout;
    private View selfLayout;

    private View parkingLotLayout;
    private View orderGoneLayout;
    private View statusLayout;
    private View status1Layout;
    private View powerLayout;
    private View carFeeLayout;

    private TextView parkingNameText, dateText;
    private TextView parkingDistanceText, navText, nav1Text;
    private TextView parkingText, parking1Text, parkingLotText,
            payText, stateText, customText, parkingLot1Text, goParkText, platText, scanPowerText;

    private TextView parkMarkText, delayDateText;

    /**
     * Makes checkNearbyParking run once per fragment instance, on the first accepted fix. Null
     * fixes and fixes of type 167 do not use it up.
     */
    private boolean firstLocation = true;
    /**
     * One listener instance is kept, so restartLocation and onStop unregister the same object that
     * was registered.
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null result or getLocType() of 167 hides the loader and stops here. Nothing is cached, no
            // city is stored and no report is sent. locationPending and firstLocation keep their
            // values, so the next accepted result does that work.
            if (bdLocation == null || bdLocation.getLocType()==167) {
                hideLoading();
                Log.e("aaaaaaaaa", "" + (bdLocation == null ? null : bdLocation.getLocType()));

                return;
            }

            // sb only builds a log line. Apart from logging, an accepted fix does four things: it
            // posts the LocationCache event, stores the city, may send the report and may run the
            // first nearby check.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(bdLocation.getTime());
            sb.append("\nlocType : ");// 定位类型
            sb.append(bdLocation.getLocType());

            sb.append("\nlocType description : ");// 定位类型描述
            sb.append(bdLocation.getLocTypeDescription());
            sb.append("\nlatitude : ");// 纬度

            sb.append(bdLocation.getLatitude());
            sb.append("\nlontitude : ");// 经度
            sb.append(bdLocation.getLongitude());

            // Posted before the report and the nearby check. This fragment's
            // onEventMainThread(LocationCache) answers it with loadNearestParking, so each
            // accepted fix also reloads the nearest lot. The coordinates become strings by
            // concatenation.
            EventBus.getDefault().post(new LocationCache("" + bdLocation.getLatitude(), "" + bdLocation.getLongitude()));

            sb.append("\nradius : ");// 半径
            sb.append(bdLocation.getRadius());
            sb.append("\nCountryCode : ");// 国家码
            sb.append(bdLocation.getCountryCode());
            sb.append("\nCountry : ");// 国家名称
            sb.append(bdLocation.getCountry());
            sb.append("\ncitycode : ");// 城市编码
            sb.append(bdLocation.getCityCode());
            sb.append("\ncity : ");// 城市
            sb.append(bdLocation.getCity());
            // Overwrites the stored city on every accepted fix.
            PrefsHelper.getInstance().put("city", bdLocation.getCity()).commit();
            sb.append("\nDistrict : ");// 区
            sb.append(bdLocation.getDistrict());
            sb.append("\nStreet : ");// 街道
            sb.append(bdLocation.getStreet());
            sb.append("\naddr : ");// 地址信息
            sb.append(bdLocation.getAddrStr());
            sb.append("\nUserIndoorState: ");// 用户室内外判断结果
            sb.append(bdLocation.getUserIndoorState());
            sb.append("\nDirection(not all devices have value): ");
            sb.append(bdLocation.getDirection());// 方向
            sb.append("\nlocationdescribe: ");// 位置语义化信息
            sb.append(bdLocation.getLocationDescribe());
            sb.append("\nPoi: ");// POI信息
            if (bdLocation.getPoiList() != null && !bdLocation.getPoiList().isEmpty()) {
                for (int i = 0; i < bdLocation.getPoiList().size(); i++) {
                    Poi poi = bdLocation.getPoiList().get(i);
                    sb.append(poi.getName() + ";");
                }
            }
            // The type-specific branches only add to the log text; nothing below depends on them.
            if (bdLocation.getLocType() == 61) {// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(bdLocation.getSpeed());// 速度
                sb.append("\nsatellite : ");
                sb.append(bdLocation.getSatelliteNumber());// 卫星数目
                sb.append("\nheight : ");
                sb.append(bdLocation.getAltitude());// 海拔高度
                sb.append("\ngps status : ");
                sb.append(bdLocation.getGpsAccuracyStatus());// gps质量判断
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
            } else if (bdLocation.getLocType() == 161) {// 网络定位结果
                if (bdLocation.hasAltitude()) {
                    sb.append("\nheight : ");
                    sb.append(bdLocation.getAltitude());
                }
                sb.append("\noperationers : ");// 运营商信息
                sb.append(bdLocation.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (bdLocation.getLocType() == 66) {// 离线定位结果
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (bdLocation.getLocType() == 167) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (bdLocation.getLocType() == 63) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (bdLocation.getLocType() == 62) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }

            // orderId is the last loaded order's id. It is 0 if no order has been loaded since the
            // fragment was created, because the field is only written when an order is present.
            if (locationPending) {
                reportLocation(bdLocation);
            }

            // Runs once per instance. checkNearbyParking returns early when an order is already
            // loaded, so a user with an order is not offered a lot on that first fix.
            if (firstLocation) {
                firstLocation = false;
                checkNearbyParking();
            }
            Log.e("aaaaaaaaa", sb.toString());
        }

    };

    /**
     * Last parsed current order. It is null when none is loaded, when the parse gave null, or just
     * after onResume cleared it. The int fields below copy from it only when it is non-null, so
     * they can keep an earlier order's values after it is gone.
     */
    OrderBean currentOrder;

    private int orderStatus;
    private int payStatus;
    private int orderId;
    private int orderType;
    /**
     * A value of 1 makes handleOrderAction ask for a renewed payment instead of opening a pick-up
     * screen.
     */
    private int orderTimeout;

    /**
     * Every LocationCache event reloads the nearest lot, including the one this fragment's own
     * listener posts for each accepted fix.
     */
    public void onEventMainThread(LocationCache locationCache) {
        loadNearestParking();
    }

    /**
     * With orderStatus 0 or 1, the fault cancel dialog opens with its left button labelled 再次移出.
     * Since that label is not 否, the button reloads the order with navigate on instead of closing.
     * Higher statuses get a dialog that either retries the same way or calls the service number.
     */
    public void onEventMainThread(EmptyRecord record) {
        if (orderStatus <= 1) {
            showCancelDialog("再次移出");
        } else {
            new AlertDialogBuilder(getActivity())
                    .setStyle(AlertDialogBuilder.Style.NORMAL)
                    .setTitle("提示")
                    .setMessage("机器人移出超时，联系管理员或再次移出。")
                    .setNegativeButton("再次移出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCurrentOrder(false, true, false);
                        }
                    })
                    .setPositiveButton("联系管理员", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.callPhone(getActivity(), "10000000000");
                        }
                    })
                    .show();
        }
    }

    /**
     * Tip dialog with a single 确定 button whose callbacks do nothing.
     */
    private void showAlert(String title, String msg) {
        DialogUtil.showTipDialog(getActivity(), title, msg, "确定", new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Uses the cached coordinates. An active order other than status 8 takes over the lot line
     * with its own parking and fee. Otherwise the nearest lot's name and its distance in km are
     * shown, if a lot is answered. Both callbacks end the pull-to-refresh.
     */
    private void loadNearestParking() {
        UserInfo userInfo = UserStore.getUserInfo();

        Map<String, String> params = new HashMap<>();
        // getUserInfo's result is used without a null check, so a user with a token must be stored
        // before this runs.
        params.put("token", userInfo.getToken());
        params.put("longitude", LocationCache.getCachedLongitude());
        params.put("latitude", LocationCache.getCachedLatitude());

        HttpManager.getExistingInstance().postFormData("app/home/nearest", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                stopRefreshing();
                final ParkingLot bean = JsonUtils.fromJson(response, ParkingLot.class);
                // currentOrder is read when the answer arrives. Whichever of this request and
                // loadCurrentOrder answers last decides what the lot line shows. lat and lon are
                // written here from the lot and in loadCurrentOrder from the order, and the later
                // write holds.
                if (currentOrder != null&&currentOrder.getOrder_status()!=8) {
                    parkingNameText.setText(currentOrder.getParking());
                    parkingDistanceText.setText("停车费用：" + currentOrder.getDate_amount() + "元");
                }else if (bean != null){
                    parkingNameText.setText(bean.getName());
                    parkingDistanceText.setText("距您" + bean.getDistance() + "km");
                    PrefsHelper.getInstance().put("lat", bean.getLatitude()).commit();
                    PrefsHelper.getInstance().put("lon", bean.getLongitude()).commit();
                }


            }

            @Override
            public void onError(String error) {
                stopRefreshing();
            }
        });
    }

    /**
     * Distance is read as km. A missing or unparsable value becomes 0 and is handled as near. No
     * lot in the answer is handled as far.
     */
    private void navigateToNearest() {
        showLoading();
        UserInfo userInfo = UserStore.getUserInfo();

        Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        params.put("longitude", LocationCache.getCachedLongitude());
        params.put("latitude", LocationCache.getCachedLatitude());

        HttpManager.getExistingInstance().postFormData("app/home/nearest", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                hideLoading();
                ParkingLot bean = JsonUtils.fromJson(response, ParkingLot.class);
                float distance;
                try {
                    distance = Float.valueOf(bean.getDistance());
                } catch (Exception e) {
                    distance = 0;
                }
                // The float distance is compared with a double literal. "0.3" parses to a float
                // slightly above 0.3, so a distance given as exactly 0.3 counts as far, while
                // "0.29" is near. A null bean throws in the parse above, so distance becomes 0 and
                // the null check sends it to the far branch.
                if (bean != null && distance <= 0.3) {
                    //停车场距离
                    if (bean.isIs_open() == 0) {
                        ToastUtils.show("临停车位已满", ToastUtils.TYPE_ERROR);
                    } else if (bean.isIs_open() == -1) {
                        ToastUtils.show("此时段不对外开放", ToastUtils.TYPE_ERROR);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ParkingBitListActivity.class);
                        intent.putExtra("parkingLotBean", bean);
                        intent.putExtra("flag", "park");
                        intent.putExtra("near", "near");
                        startActivity(intent);
                    }
                } else {
                    // A far lot, or no lot at all, opens the lot list with flag park.
                    Intent intent = new Intent(getActivity(), ParkingListActivity.class);
                    intent.putExtra("flag", "park");
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String error) {
                hideLoading();
            }
        });
    }

    private int selectedFaultIndex;

    /**
     * Fetches the current order and makes it the fragment's state. openScan opens the scanner or
     * the list after either answer. navigate runs handleOrderAction on a loaded order.
     * needStartList shows the loader and, only on error, opens the lot list with flag order. Every
     * success posts a FlaggedItem with the parsed order, possibly null, and every error posts one
     * with null.
     */
    private void loadCurrentOrder(final boolean openScan, final boolean navigate, final boolean needStartList) {
        // Both callbacks call hideLoading whatever the flags, so a loader shown by an earlier
        // caller is also hidden here.
        if (needStartList) {
            showLoading();
        }
        UserInfo userInfo = UserStore.getUserInfo();

        Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());

        HttpManager.getExistingInstance().postFormData("app/orders/current", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                try {

                    hideLoading();
                    Log.e("result->", response);
                    currentOrder = JsonUtils.fromJson(response, OrderBean.class);

                    // Posted before any view work, so receivers get the order even if the redraw
                    // below throws.
                    EventBus.getDefault().post(new FlaggedItem(currentOrder, false));

                    if (openScan) {
                        if (currentOrder != null && currentOrder.getShow_type() != 1&& currentOrder.getType() != 2) {
                            cameraType = 1;
                        } else {
                            cameraType = 0;
                        }
                        openScanOrList();
                    }
                    if (currentOrder != null) {
                        // The park mark is reset to normal 14 sp first, because only the status 0,
                        // non-type-2 branch makes it bold and 16 sp.
                        parkMarkText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        parkMarkText.setTextSize(14);
                        parkMarkText.setText("停车状态");
                        Log.e("Exception->","2222");
                        // The order's coordinates replace the lat and lon stored by
                        // loadNearestParking.
                        PrefsHelper.getInstance().put("lat", currentOrder.getLatitude()).commit();
                        PrefsHelper.getInstance().put("lon", currentOrder.getLongitude()).commit();

                        orderStatus = currentOrder.getOrder_status();
                        payStatus = currentOrder.getPay_status();
                        orderId = currentOrder.getId();
                        orderType = currentOrder.getType();
                        orderTimeout = currentOrder.getTimeout();

                        // A type 2 order in status 0 with a report pending gets a fresh location
                        // run, so its next fix reaches reportLocation. Because onResume sets the
                        // flag, this happens on every resume while such an order is loaded.
                        if (orderType == 2 && orderStatus == 0 && locationPending) {
                            restartLocation();
                        }

                        // With navigate set and mutex 1, a wait dialog is shown and the callback
                        // returns before the panels below are redrawn, so the screen keeps its
                        // previous state.
                        if (navigate) {
                            if (currentOrder.getMutex() == 1) {

                                DialogUtil.showConfirmDialog(getActivity(),
                                        "提示",
                                        "有机器人正在使用，请稍等！", null,

                                        new DialogUtil.DialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                                return;
                            } else {
                                handleOrderAction();
                            }
                        }
                        // Status 8 is drawn like no order: the no-order panel shows, both lot
                        // layouts hide and navText goes back to the route label.
                        if (orderStatus == 8) {
                            parkingLotLayout.setVisibility(View.GONE);
                            parkingLayout.setVisibility(View.GONE);
                            navText.setText("路线导航");
                            navText.setEnabled(true);
                            oneLayout.setVisibility(View.VISIBLE);
                            twoLayout.setVisibility(View.GONE);
                        } else {
                            navText.setText(currentOrder.getAutomat_name());
                            parkingNameText.setText(currentOrder.getParking());
                            parkingDistanceText.setText("停车费用：" + currentOrder.getDate_amount() + "元");
                            platText.setText(currentOrder.getPlate_no());
                            parking1Text.setText(currentOrder.getParking());
                            parkingLotText.setText(currentOrder.getAutomat_name());
                            parkingLot1Text.setText(currentOrder.getAutomat_name());
                            dateText.setText(currentOrder.getDate());
                            delayDateText.setText(currentOrder.getFree_deadline()+"天");
                            // pay_status is compared as text, so only 1 reads as paid. For an
                            // unpaid order, is_free must equal the string "2" to show the free
                            // label; otherwise the fee is shown.
                            if ("1".equals(String.valueOf(currentOrder.getPay_status()))) {
                                payText.setText("停车费用：已支付");
                            } else {
                                if ("2".equals(currentOrder.getIs_free())) {
                                    payText.setText("免费车辆");
                                } else {
                                    payText.setText("停车费用：" + currentOrder.getDate_amount() + "元");
                                }
                            }
                            // The cancel dialog's confirm button sets the flag and reloads without
                            // flags, and the fresh status decides here. Status 1 sends the fault
                            // cancel; any other non-8 status shows a toast that the order cannot
                            // be cancelled. The flag is cleared first, so one confirm gives at
                            // most one request. With no order or status 8, this block is skipped
                            // and the flag stays set for a later load.
                            if (faultCancelPending) {
                                faultCancelPending = false;
                                if (orderStatus == 1) {
                                    cancelFaultOrder();
                                } else {
                                    ToastUtils.show("机器人已正常回位，不能取消订单！");
                                }
                            }

                            // Status 0 shows the reserved-space layout, with scanPowerText set to
                            // cancel the reservation. A type 2 order swaps statusLayout for
                            // status1Layout, whose tap starts a location report. Other types get
                            // the bold move-out prompt.
                            if (orderStatus == 0) {
                                if (orderType == 2) {
                                    powerLayout.setVisibility(View.VISIBLE);
                                    statusLayout.setVisibility(View.GONE);
                                    status1Layout.setVisibility(View.VISIBLE);
                                    stateText.setText("入场后，点击自动移出");
                                } else {
                                    powerLayout.setVisibility(View.VISIBLE);
                                    statusLayout.setVisibility(View.VISIBLE);
                                    status1Layout.setVisibility(View.GONE);
                                    stateText.setText("移出设备");

                                    parkMarkText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    parkMarkText.setTextSize(16);
                                    parkMarkText.setText("请点击“移出设备”停车");

                                }
                                parkingText.setText("已订车位");
                                oneLayout.setVisibility(View.GONE);
                                twoLayout.setVisibility(View.VISIBLE);
                                parkingLotLayout.setVisibility(View.GONE);
                                orderGoneLayout.setVisibility(View.GONE);
                                scanPowerText.setText("取消预定");
                            } else if (orderStatus == 1) {
                                powerLayout.setVisibility(View.VISIBLE);
                                parkingLotLayout.setVisibility(View.GONE);
                                parkingText.setText("正在停车");
                                oneLayout.setVisibility(View.GONE);
                                twoLayout.setVisibility(View.VISIBLE);
                                orderGoneLayout.setVisibility(View.VISIBLE);
                                statusLayout.setVisibility(View.VISIBLE);
                                status1Layout.setVisibility(View.GONE);
                                scanPowerText.setText("扫码充电");
                                if (orderStatus < 2) {
                                    stateText.setText("移出设备");
                                } else if (orderStatus >= 5) {
                                    stateText.setText("正在取车中");
                                } else {
                                    stateText.setText("车位使用中");
                                }
                                scanPowerText.setText("取消订单");

                            } else {
                                powerLayout.setVisibility(View.VISIBLE);
                                parkingLotLayout.setVisibility(View.GONE);
                                parkingText.setText("正在停车");
                                oneLayout.setVisibility(View.GONE);
                                twoLayout.setVisibility(View.VISIBLE);
                                orderGoneLayout.setVisibility(View.VISIBLE);
                                statusLayout.setVisibility(View.VISIBLE);
                                status1Layout.setVisibility(View.GONE);
                                scanPowerText.setText("扫码充电");
                                if (orderStatus < 2) {
                                    stateText.setText("移出设备");
                                } else if (orderStatus >= 5) {
                                    stateText.setText("正在取车中");
                                } else {
                                    stateText.setText("车位使用中");
                                }
                            }
                            parkingLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Log.e("Exception->","1111");
                        parkingLotLayout.setVisibility(View.GONE);
                        parkingLayout.setVisibility(View.GONE);
                        navText.setText("路线导航");
                        navText.setEnabled(true);
                        oneLayout.setVisibility(View.VISIBLE);
                        twoLayout.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    Log.e("Exception->",e.getMessage(),e);
                    parkingLotLayout.setVisibility(View.GONE);
                    parkingLayout.setVisibility(View.GONE);
                    navText.setText("路线导航");
                    navText.setEnabled(true);
                    oneLayout.setVisibility(View.VISIBLE);
                    twoLayout.setVisibility(View.GONE);
                }
            }

            // On error currentOrder keeps its previous value, yet a null FlaggedItem is posted and
            // the no-order layout is drawn. For openScan, cameraType is decided from whatever
            // currentOrder held before the request.
            @Override
            public void onError(String error) {
                parkingLotLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new FlaggedItem(null, false));

                hideLoading();
                if (openScan) {
                    if (currentOrder != null && currentOrder.getShow_type() != 1&& currentOrder.getType() != 2) {
                        cameraType = 1;
                    } else {
                        cameraType = 0;
                    }
                    openScanOrList();
                }

                parkingLayout.setVisibility(View.GONE);
                navText.setText("路线导航");
                navText.setEnabled(true);
                oneLayout.setVisibility(View.VISIBLE);
                twoLayout.setVisibility(View.GONE);

                if (needStartList) {
                    Intent intent = new Intent(getActivity(), ParkingListActivity.class);
                    intent.putExtra("flag", "order");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Set by the cancel dialog's confirm button. It is consumed by the next loadCurrentOrder
     * success that carries an order other than status 8.
     */
    private boolean faultCancelPending = false;

    /**
     * Needs an entry in faultTypes at selectedFaultIndex; without one (the list failed to load) it
     * only asks for a fault and sends nothing. The index starts at 0, changes only when a row is
     * tapped, and keeps its value between dialog openings.
     */
    private void cancelFaultOrder() {
        if (selectedFaultIndex >= faultTypes.size()) {
            ToastUtils.show("请选择故障类型", ToastUtils.TYPE_ERROR);
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId + "");
        params.put("fault_id", faultTypes.get(selectedFaultIndex).getId() + "");

        HttpManager.getExistingInstance().postFormData("app/Zservices/cancelfaultorder", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                // The order reload only redraws the panels, while navigateToNearest opens the bit
                // list for a near open lot, or the lot list otherwise.
                hideLoading();
                ToastUtils.show("取消成功");
                loadCurrentOrder(false, false, false);
                navigateToNearest();
            }

            @Override
            public void onError(String error) {
                hideLoading();
            }
        });
    }

    /**
     * Called only from loadCurrentOrder with navigate set, after the mutex check, so currentOrder
     * is non-null on entry. show_type 1 picks the PickUp activities and any other value the
     * Control variants. Statuses 0, 1, 4 and 5 lead to the out screen, and 2, 3, 6 and 7 to the in
     * screen. The type extra is 1 for statuses 0 to 3 and 2 for 4 to 7. Other statuses open
     * nothing.
     */
    private void handleOrderAction() {

        // On confirm, the renewal goes to the timeout endpoint chosen by show_type. The returned
        // order_id is stored in orderId, CountFlag(2, false) is posted and the order is reloaded.
        // That reload copies the fresh order's id into orderId again.
        if (orderTimeout==1){
            DialogUtil.showTipDialog(getActivity(),
                    "温馨提示",
                    "已超时，您5分钟未取车，请重新支付！",
                    "确定",
                    new DialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {

                            showLoading();

                            Map<String, String> params = new HashMap<>();
                            params.put("order_id", orderId + "");
                            String url;
                            if (currentOrder.getShow_type() == 1){
                                url = "app/services/timeout";

                            }else{
                                url = "app/Zservices/timeout";
                            }
                            HttpManager.getExistingInstance().postFormData(url, params, new HttpManager.HttpCallback() {
                                @Override
                                public void onSuccess(String response, String msg) {
                                    OrderBean renewedOrder = JsonUtils.fromJson(response, OrderBean.class);

                                    orderId = renewedOrder.getOrder_id();

                                    EventBus.getDefault().post(new CountFlag(2, false));
                                    loadCurrentOrder(false, false, false);

                                    hideLoading();
                                }

                                @Override
                                public void onError(String error) {
                                    ToastUtils.show(error, ToastUtils.TYPE_ERROR);
                                    hideLoading();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });



        }else{
            Intent intent = new Intent();

            // A type 2 order in status 0 opens no screen here. The pending report is dropped and
            // the enter hint is shown, and both of its buttons reload the order.
            if (orderType == 2 && orderStatus == 0) {
                locationPending = false;
                showEnterHint();
            } else {

                switch (orderStatus) {
                    case 0:
                    case 1:
                        // While a report is pending, the out screen opens after 7000 ms behind the
                        // loader. The flag is cleared, so a second tap opens it at once. The
                        // runnable reads currentOrder and orderId when it runs, not when it is
                        // posted, and opens nothing if no order is loaded by then.
                        if (locationPending) {
                            showLoading();
                            locationPending = false;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    if (currentOrder == null) return;
                                    Intent intent = new Intent();
                                    Class destinationClass;
                                    if (currentOrder.getShow_type() == 1){
                                        destinationClass =  PickUpOutActivity.class;

                                    }else{
                                        destinationClass =  ControlPickUpOutActivity.class;
                                    }

                                    intent.setClass(getActivity(), destinationClass);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("order_id", orderId);
                                    startActivity(intent);

                                }
                            }, 7000);

                        } else {
                            Class destinationClass;
                            if (currentOrder.getShow_type() == 1){
                                destinationClass =  PickUpOutActivity.class;

                            }else{
                                destinationClass =  ControlPickUpOutActivity.class;
                            }

                            intent.setClass(getActivity(), destinationClass);
                            intent.putExtra("type", 1);
                            intent.putExtra("order_id", orderId);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                    case 3:
                        Class destinationClass;
                        if (currentOrder.getShow_type() == 1){
                            destinationClass =  PickUpInActivity.class;

                        }else{
                            destinationClass =  ControlPickUpInActivity.class;
                        }
                        intent.setClass(getActivity(), destinationClass);
                        intent.putExtra("type", 1);
                        intent.putExtra("order_id", orderId);
                        startActivity(intent);
                        break;

                    // An unpaid order (payStatus 0) only posts CountFlag(2, false), the same event
                    // the timeout renewal posts. A paid order opens the out screen with type 2.
                    // Other payStatus values do nothing.
                    case 4:
                        if (payStatus == 0) {
                            EventBus.getDefault().post(new CountFlag(2, false));
                        } else if (payStatus == 1) {
                            Class destinationClass1;
                            if (currentOrder.getShow_type() == 1){
                                destinationClass1 =  PickUpOutActivity.class;

                            }else{
                                destinationClass1 =  ControlPickUpOutActivity.class;
                            }
                            intent.setClass(getActivity(), destinationClass1);
                            intent.putExtra("type", 2);
                            intent.putExtra("order_id", orderId);
                            startActivity(intent);
                        }
                        break;
                    // Only a paid order opens the out screen; status 5 with any other payStatus
                    // does nothing.
                    case 5:
                        if (payStatus == 1) {
                            Class destinationClass2;
                            if (currentOrder.getShow_type() == 1){
                                destinationClass2 =  PickUpOutActivity.class;

                            }else{
                                destinationClass2 =  ControlPickUpOutActivity.class;
                            }
                            intent.setClass(getActivity(), destinationClass2);
                            intent.putExtra("type", 2);
                            intent.putExtra("order_id", orderId);
                            startActivity(intent);
                        }
                        break;
                    case 6:
                    case 7:
                        Class destinationClass3;
                        if (currentOrder.getShow_type() == 1){
                            destinationClass3 =  PickUpInActivity.class;

                        }else{
                            destinationClass3 =  ControlPickUpInActivity.class;
                        }
                        intent.setClass(getActivity(), destinationClass3);
                        intent.putExtra("type", 2);
                        intent.putExtra("order_id", orderId);
                        startActivity(intent);
                        break;
                }

            }
        }
    }

    /**
     * Both buttons reload the order without flags, so the panels reflect any change made while the
     * hint was open.
     */
    private void showEnterHint() {
        DialogUtil.showConfirmDialog(getActivity(), "提示", "入场后，方可移出设备！", null,
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        loadCurrentOrder(false, false, false);
                    }

                    @Override
                    public void onCancel() {
                        loadCurrentOrder(false, false, false);
                    }
                });
    }

    /**
     * Camera permission is checked with request code 1. onRequestPermissionsResult handles that
     * code by calling back here on a grant, with scanMode still true, and by showing the denied
     * notice otherwise.
     */
    private void openScanOrList() {
        if (scanMode) {
            if (PermissionUtil.checkPermission(getActivity(), this, Manifest.permission.CAMERA, 1)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WeChatCaptureActivity.class);
                intent.putExtra("type", cameraType);

                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getActivity(), ParkingListActivity.class);
            intent.putExtra("flag", "park");
            startActivity(intent);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanOrList();
                } else {
                    PermissionUtil.showPermissionDenied(getActivity(), "相机");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Ends both the refresh and the load-more states; any exception thrown by the layout is
     * ignored.
     */
    private void stopRefreshing() {
        try {
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
        } catch (Exception e) {

        }
    }

    /**
     * A pull reloads the lot and the order. Only loadNearestParking's callbacks end the animation;
     * loadCurrentOrder's do not.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

        loadNearestParking();
        loadCurrentOrder(false, false, false);
    }

    /**
     * Load-more starts no request; false is returned straight away.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    Dialog cancelDialog;
    View cancelView;

    RecyclerView faultRecyclerView;
    GenericAdapter<FaultType> faultAdapter;
    TextView cancelText, confirmText;
    /**
     * Filled only by loadFaultTypes and never cleared. The adapter is built on this same list
     * object, so appending to it and notifying is enough to update the rows.
     */
    List<FaultType> faultTypes = new ArrayList<>();


    /**
     * Builds the dialog, its adapter and the fault list once, then reuses them. Later calls only
     * retry loadFaultTypes, which sends a request only while the list is empty. text labels the
     * left button: 否 makes it dismiss, and any other label makes it reload the order with navigate
     * on while the dialog stays open. A tap on the root view dismisses the dialog.
     */
    private void showCancelDialog(String text) {
        if (currentOrder == null) return;
        if (cancelDialog == null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), R.style.MessageDialogTheme);

            cancelView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_order, null);

            cancelView.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.dismiss();
                }
            });

            faultRecyclerView = cancelView.findViewById(R.id.rv);
            faultRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            faultAdapter = new GenericAdapter<FaultType>(faultTypes, new GenericAdapter.ItemBinder<FaultType>() {
                @Override
                public void bindItem(FaultType itemData, BaseViewHolder viewHolder, int type, final int position) {
                    viewHolder.setText(R.id.select_tv, itemData.getName());
                    if (selectedFaultIndex == position) {
                        viewHolder.findView(R.id.select_tv).setSelected(true);
                    } else {
                        viewHolder.findView(R.id.select_tv).setSelected(false);
                    }
                    viewHolder.findView(R.id.select_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectedFaultIndex = position;
                            faultAdapter.notifyDataSetChanged();
                        }
                    });

                }

                @Override
                public int getLayoutRes(int type) {
                    return R.layout.item_fault;
                }
            });
            faultRecyclerView.setAdapter(faultAdapter);

            cancelText = cancelView.findViewById(R.id.cancel_tv);
            confirmText = cancelView.findViewById(R.id.confirm_tv);

            loadFaultTypes();

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancelText.getText().equals("否")) {
                        cancelDialog.dismiss();
                    } else {
                        loadCurrentOrder(false, true, false);
                    }
                }
            });

            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm does not send the cancel itself. It sets faultCancelPending and
                    // reloads, so the request goes out only after the fresh order shows status 1.
                    cancelDialog.dismiss();
                    faultCancelPending = true;
                    loadCurrentOrder(false, false, false);
                }
            });

            cancelDialog = builder.create();
        } else {
            loadFaultTypes();
        }

        cancelText.setText(text);
        cancelDialog.show();
        // The window content is set after show(), replacing the builder's default layout with
        // cancelView on every opening.
        cancelDialog.getWindow().setContentView(cancelView);

    }

    /**
     * Sends a request only while the list is empty, so a failed load is retried the next time the
     * dialog opens. The user's token goes under the aid key. faultAdapter must already exist;
     * showCancelDialog creates it before calling here. The adapter is notified even when nothing
     * was added.
     */
    private void loadFaultTypes() {
        if (faultTypes == null || faultTypes.size() <= 0) {
            showLoading();

            Map<String, String> params = new HashMap<>();

            params.put("aid", UserStore.getUserInfo().getToken());
            HttpManager.getExistingInstance().postFormData("app/Zservices/faulttype", params, new HttpManager.HttpCallback() {
                @Override
                public void onSuccess(String response, String msg) {
                    hideLoading();
                    List<FaultType> beans = JsonUtils.jsonToList(response, new com.google.gson.reflect.TypeToken<List<FaultType>>() {
                    }.getType());
                    if (beans != null && beans.size() > 0) {
                        faultTypes.addAll(beans);
                    }
                    faultAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                }
            });
        }
    }


    /**
     * Tears down any previous helper, ignoring errors such as the first call when none exists. It
     * then creates and starts a new one 200 ms later with the application context, unless a
     * restart posted in between has already made one.
     */
    private void restartLocation() {
        try {
            locationHelper.unregisterListener(locationListener);
            locationHelper.stopLocation();
            locationHelper = null;
        } catch (Exception e) {

        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (locationHelper != null) return;
                // The helper is built on the application context, so it does not hold the
                // activity. The runnable needs the fragment attached when it runs, because it
                // calls getActivity().
                locationHelper = new LocationHelper(getActivity().getApplicationContext());
                locationHelper.registerListener(locationListener);
                locationHelper.startLocation();          //开始定位
            }
        }, 200);
    }

    /**
     * Runs once, from the first accepted fix, and only when no order is loaded at that moment.
     * Both dialogs' negative buttons do nothing. In the far branch bean may be null and is still
     * passed as parkingLotBean.
     */
    private void checkNearbyParking() {
        if (currentOrder != null) return;
        showLoading();
        UserInfo userInfo = UserStore.getUserInfo();

        Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        params.put("longitude", LocationCache.getCachedLongitude());
        params.put("latitude", LocationCache.getCachedLatitude());


        HttpManager.getExistingInstance().postFormData("app/home/nearest", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                hideLoading();
                final ParkingLot bean = JsonUtils.fromJson(response, ParkingLot.class);

                float distance;
                try {
                    distance = Float.valueOf(bean.getDistance());
                } catch (Exception e) {
                    distance = 0;
                }
                // Same float edge as navigateToNearest: exactly "0.3" counts as far, as does no
                // lot. A near lot offers self-parking at that lot; a far one offers a reservation
                // from the lot list with flag "order".
                if (bean != null && distance <= 0.3) {
                    //停车场距离
                    new AlertDialogBuilder(getActivity())
                            .setStyle(AlertDialogBuilder.Style.NORMAL)
                            .setTitle("提示")
                            .setMessage("是否在" + bean.getName() + "自助停车")
                            .setNegativeButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), ParkingBitListActivity.class);
                                    intent.putExtra("parkingLotBean", bean);
                                    intent.putExtra("flag", "park");
                                    intent.putExtra("near", "near");
                                    startActivity(intent);
                                }
                            })
                            .show();

                } else {
                    //大于距离
                    new AlertDialogBuilder(getActivity())
                            .setStyle(AlertDialogBuilder.Style.NORMAL)
                            .setTitle("提示")
                            .setMessage("是否预定车位")
                            .setNegativeButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .setPositiveButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), ParkingListActivity.class);
                                    intent.putExtra("parkingLotBean", bean);
                                    intent.putExtra("flag", "order");
                                    intent.putExtra("near", "near");
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onError(String error) {
                hideLoading();
            }
        });
    }

    /**
     * Sends the fix's coordinates with orderId to the in-range trigger endpoint. Success reloads
     * the order, with navigate on only after a status_ll1 tap, and leaves hiding the loader to
     * that reload. Failure hides the loader, ends any refresh and, after a status_ll1 tap, shows
     * the enter hint. Both callbacks clear the pending flags, so fixes that arrive before a
     * callback runs send more reports.
     */
    private void reportLocation(final BDLocation location) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId + "");
        params.put("latitude", location.getLatitude() + "");
        params.put("longitude", location.getLongitude() + "");
        HttpManager.getExistingInstance().postFormData("app/Equipment/TriggerWithinRange", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                if (recallPending) {
                    loadCurrentOrder(false, true, false);
                } else {
                    loadCurrentOrder(false, false, false);
                }
                recallPending = false;
                locationPending = false;
            }

            @Override
            public void onError(String error) {
                hideLoading();
                stopRefreshing();
                if (recallPending) {
                    showEnterHint();
                }
                recallPending = false;
                locationPending = false;
            }
        });

    }

    /**
     * Stops and unregisters the helper but keeps the reference. onResume does not restart it, so
     * fixes come back only after restartLocation runs: from bindViews, from a status_ll1 tap, or
     * from loadCurrentOrder for a type 2, status 0 order with a pending report.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            locationHelper.unregisterListener(locationListener);
            locationHelper.stopLocation();
        } catch (Exception e) {

        }
    }
}
