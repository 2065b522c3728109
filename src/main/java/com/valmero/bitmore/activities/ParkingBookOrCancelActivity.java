/*
 * Shows the user's default car, the current parking order with its service notes, and a
 * self-rotating banner, and offers a scan button and a reserve/cancel button. initData sets up the
 * banner, then loads the current order, which on success chains into loadServiceDetails; onResume
 * restarts the banner timer and reloads the car info. The scan button goes through a confirm
 * dialog and a camera permission check (request code 1) before opening WeChatCaptureActivity with
 * a type extra taken from the order. The screen closes on a TextHolder or CountFlag event, on a
 * root-view tap, on a failed service load, or after a successful cancel.
 */
package com.valmero.bitmore.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wmore.app.R;
import com.valmero.bitmore.activities.zbar.WeChatCaptureActivity;
import com.valmero.bitmore.adapters.order.HeaderPagerAdapter;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.event.TextHolder;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.model.order.ServiceInfo;
import com.valmero.bitmore.utils.PermissionUtil;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the scan and reserve buttons only; the root view and the banner
 * use their own anonymous listeners.
 */
public class ParkingBookOrCancelActivity extends BaseActivity implements View.OnClickListener{

    private SimpleDraweeView headImage;
    private TextView carNameTv;
    private TextView carTypeTv;
    private TextView carMileageTv;
    private TextView carPlateTv;
    private TextView defaultTv;

    private TextView processExplainTv;
    private TextView mainExplainTv;
    private TextView scanTv;
    private TextView reserveTv;
    private TextView bitLocationTv;

    private ViewPager bannerPager;
    private HeaderPagerAdapter bannerAdapter;

    /**
     * Passed to the adapter in initBanner while still empty and filled later by addBannerImages,
     * which then calls notifyDataSetChanged.
     */
    private List<View> bannerViews=new ArrayList<>();
    /**
     * Replaced by each startBannerTimer call and shut down in onPause and onDestroy, so a tick
     * only happens while the screen is resumed.
     */
    private ScheduledExecutorService bannerExecutor;
    /**
     * Written by the timer thread (next page) and by onPageSelected on the main thread (user
     * swipes), and read by the handler to move the pager.
     */
    private int bannerIndex =0;
    /**
     * The timer runs on its own thread and cannot touch views, so it only posts a message and this
     * handler sets the page on the thread the activity was created on.
     */
    private Handler bannerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bannerPager.setCurrentItem(bannerIndex);
        }
    };

    private View rootView;

    /**
     * Stays null until loadCurrentOrder parses a response; the reserve button and
     * startCaptureActivity check for null.
     */
    OrderBean currentOrder;

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_parking_book_or_cancel);
    }

    @Override
    protected void initUi(){
        super.initUi();
        bannerPager = (ViewPager) findViewById(R.id.banner_vp);
        scanTv=(TextView)findViewById(R.id.scan_tv);

        carNameTv=(TextView)findViewById(R.id.car_name_tv);
        carTypeTv=(TextView)findViewById(R.id.car_type_tv);
        carMileageTv=(TextView)findViewById(R.id.car_mileage_tv);
        carPlateTv=(TextView)findViewById(R.id.car_plate_tv);
        defaultTv=(TextView)findViewById(R.id.default_tv);
        processExplainTv=(TextView)findViewById(R.id.process_explain_tv);
        mainExplainTv=(TextView)findViewById(R.id.main_explain_tv);
        reserveTv=(TextView)findViewById(R.id.reserve_tv);
        bitLocationTv=(TextView)findViewById(R.id.bit_location_tv);
        bitLocationTv.setVisibility(View.VISIBLE);

        headImage=(SimpleDraweeView)findViewById(R.id.head_iv);
        rootView=findViewById(R.id.root_view);

        // Multiplies before dividing so integer math keeps precision: a 1080 px wide screen gives
        // 1080*151/850 = 191 px of banner height.
        bannerPager.getLayoutParams().height=ScreenUtils.getScreenWidth()*151/850;
    }

    @Override
    protected void doConfig(){
        this.isEvent=true;
    }

    @Override
    protected void initData(){
        super.initData();
        // Must come before addBannerImages, which calls notifyDataSetChanged on bannerAdapter and
        // would fail if the adapter were not yet created.
        initBanner();
        addBannerImages();
        // Starts the loading indicator, which stays up through the follow-up service request when
        // an order exists.
        loadCurrentOrder();
        this.titleTv.setText("安泊智能停车");
    }

    private void initBanner() {
        // The page-click callback is empty, so tapping a banner page has no effect.
        bannerAdapter = new HeaderPagerAdapter(bannerViews,new HeaderPagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClicked(int pos) {

            }
        });
        bannerPager.setAdapter(bannerAdapter);
    }

    /**
     * Called from onResume, so the car card is refreshed every time the screen comes back into
     * view.
     */
    private void loadCarInfo(){
        this.startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                CarInfo carInfo = JsonUtils.fromJson(response, CarInfo.class);
                carNameTv.setText(carInfo.getBrand_name());
                carTypeTv.setText(carInfo.getModel_name());
                carMileageTv.setText("行驶里程："+carInfo.getRoad_haul()+"km");
                carPlateTv.setText("车牌号："+carInfo.getPlate_no());

                // The server returns only a relative icon path, which is appended to the fixed
                // base address.
                headImage.setImageURI("https://api.parking.example/"+carInfo.getIcon());

                // The default label is shown only when if_default is exactly 1; any other value
                // hides it.
                if(carInfo.getIf_default()==1){
                    defaultTv.setVisibility(View.VISIBLE);
                }else{
                    defaultTv.setVisibility(View.GONE);
                }

                endLoading();
            }

            @Override
            public void onError(String error) {
                endLoading();
            }
        });
    }

    /**
     * 获取服务说明
     */
    private void loadServiceDetails() {
        // Only called from loadCurrentOrder after a non-null order was parsed, and it ends the
        // loading indicator that loadCurrentOrder started.
        UserInfo userInfo = UserStore.getUserInfo();
        Map params = new HashMap<>();
        params.put("token", userInfo.getToken());
        // The order's automat_id is sent under the key cars_id; the empty string append turns the
        // number into text.
        params.put("cars_id", currentOrder.getAutomat_id()+"");
        HttpManager.getExistingInstance().postFormData("app/services/details", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {

                endLoading();

                ServiceInfo serviceInfo = JsonUtils.fromJson(result, ServiceInfo.class);

                processExplainTv.setText(serviceInfo.getProducts_detail());
                mainExplainTv.setText(serviceInfo.getCarton());

            }

            @Override
            public void onError(String msg) {
                endLoading();
                ToastUtils.show("车位暂时不能使用",ToastUtils.TYPE_ERROR);
                // Without service details the screen closes instead of showing an order with empty
                // explanations.
                finish();
            }
        });
    }

    @Override
    protected void initListener(){
        super.initListener();
        scanTv.setOnClickListener(this);
        reserveTv.setOnClickListener(this);

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Wraps the banner: once the last page is both shown and selected, jumps to page 0
                // without animation; with three views the trigger is index 2, and page 2 loads the
                // same image as page 0, so the jump is not visible.
                if (position == bannerIndex && (position == bannerViews.size() - 1)) {
                    bannerPager.setCurrentItem(0, false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                bannerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other subscribers receive the CountFlag too; this screen also listens for
                // CountFlag, but it finishes right away regardless.
                EventBus.getDefault().post(new CountFlag(3, false));
                finish();
            }
        });
    }

    private void addBannerImages(){
        // Builds three pages from the same layout; the first and third use the same image address,
        // which the wrap in onPageScrolled relies on.
        SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(this).inflate(R.layout.item_image, null);
        view.setImageURI("https://api.parking.example/data/upload/img/abanner01.jpg");
        bannerViews.add(view);
        view = (SimpleDraweeView) LayoutInflater.from(this).inflate(R.layout.item_image, null);
        view.setImageURI("https://api.parking.example/data/upload/img/abanner02.jpg");
        bannerViews.add(view);
        view = (SimpleDraweeView) LayoutInflater.from(this).inflate(R.layout.item_image, null);
        view.setImageURI("https://api.parking.example/data/upload/img/abanner01.jpg");
        bannerViews.add(view);
        bannerAdapter.notifyDataSetChanged();
        // Started only after the list is filled, because startBannerTimer returns early while
        // bannerViews is empty.
        startBannerTimer();
    }

    private void startBannerTimer() {
        if (bannerViews.size() == 0) {
            return;
        }
        // Shutting down the previous executor cancels its periodic task, so when both
        // addBannerImages and onResume reach here only one timer keeps ticking.
        if (bannerExecutor != null) {
            bannerExecutor.shutdown();
        }
        bannerExecutor = Executors.newSingleThreadScheduledExecutor();
        //通过自定义Shedule改变viewpager选中页
        bannerExecutor.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (bannerPager) {
                            if (bannerViews.size() != 0) {
                                // Cycles the index modulo the page count: with 3 pages it goes 0,
                                // 1, 2, 0, and the handler then moves the pager on the main
                                // thread.
                                bannerIndex = (bannerIndex + 1) % bannerViews.size();
                                bannerHandler.obtainMessage().sendToTarget();
                            }
                        }
                    }
                }, 5, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(bannerExecutor!=null){
            bannerExecutor.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startBannerTimer();
        // Reloads the car data on every resume; the order itself is loaded only once, from
        // initData.
        loadCarInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bannerExecutor!=null){
            bannerExecutor.shutdown();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.scan_tv:
                // Scanning always passes through a confirmation dialog first; nothing is sent to
                // the server at this step.
                confirmStopParking();
                break;
            case R.id.reserve_tv:
                // The reserve button cancels when show_type is 1 and otherwise requests parking;
                // both need the current order, so it does nothing while there is none.
                if(currentOrder==null){
                    break;
                }
                if(currentOrder.getShow_type()==1){
                    //预约中
                    cancelReservation();
                }else {
                    requestStopParking();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求停车
     */
    private  void requestStopParking(){
        // Posts the order's automat id with status 3 to push/operation; on success it only shows a
        // prompt to scan and leaves currentOrder unchanged.
        this.startLoading();
        Map params = new HashMap<>();
        params.put("aid", ""+currentOrder.getAutomat_id());
        params.put("status", "3");

        HttpManager.getExistingInstance().postFormData("push/operation", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                endLoading();

                ToastUtils.show("请扫码停车");
            }

            @Override
            public void onError(String error) {
                endLoading();
                ToastUtils.show(error,ToastUtils.TYPE_ERROR);
            }
        });

    }

    /**
     *  取消订单
     */
    private void cancelReservation(){
        // Sends the order id and a fixed package value; unlike the other requests it shows no
        // loading indicator, and it closes the screen only on success.
        Map params = new HashMap<>();
        params.put("order_id", "" + currentOrder.getId());
        params.put("package", "app");

        HttpManager.getExistingInstance().postFormData("app/services/cancelReserve", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                ToastUtils.show("取消成功 ");
                finish();
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error,ToastUtils.TYPE_ERROR);
            }
        });
    }

    /**
     * Sends the same order id and package values as cancelReservation, but to the app/Zservices
     * path.
     */
    private void cancelReservationV2(){
        Map params = new HashMap<>();
        params.put("order_id", "" + currentOrder.getId());
        params.put("package", "app");

        HttpManager.getExistingInstance().postFormData("app/Zservices/cancelReserve", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                ToastUtils.show("取消成功 ");
                finish();
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
            }
        });
    }

    private void loadCurrentOrder(){
        this.startLoading();

        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/orders/current", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                try{
                    // currentOrder stays null until this succeeds; the reserve button does
                    // nothing and the scanner opens as for an order not reserved until then.
                    currentOrder = JsonUtils.fromJson(response, OrderBean.class);
                    // A null parse result means no follow-up request will end the indicator, so it
                    // is ended here.
                    if(currentOrder!=null){
                        bitLocationTv.setText("停车位："+currentOrder.getAutomat_name());
                        loadServiceDetails();
                    }else{
                        endLoading();
                    }
                }catch (Exception e){
                    endLoading();
                }
            }

            @Override
            public void onError(String error) {
                endLoading();
                endLoading();
            }
        });
    }

    private void confirmStopParking(){
        DialogUtil.showConfirmDialog(this, "停车确认", "您好，请确认准备停车！", null, new DialogUtil.DialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // If this check does not pass at once, the outcome arrives in
                // onRequestPermissionsResult under the same request code 1, which then opens the
                // scanner.
                if(PermissionUtil.checkPermission(ParkingBookOrCancelActivity.this, null,
                        Manifest.permission.CAMERA, 1)){
                    startCaptureActivity();
                }
            }
        });
    }

    private void startCaptureActivity(){
        Intent intent = new Intent();
        intent.setClass(this, WeChatCaptureActivity.class);
        // Type 0 is sent only for a loaded order with show_type 1; a missing order or any other
        // show_type sends 1.
        if(currentOrder!=null&&currentOrder.getShow_type()==1){
            intent.putExtra("type", 0);
        }else {
            intent.putExtra("type", 1);
        }
        startActivity(intent);
    }

    /**
     * Any TextHolder event posted while this screen is registered closes it.
     */
    public void onEventMainThread(TextHolder event) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            // An empty result array, as when the permission request is interrupted, is treated the
            // same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivity();

            } else {
                PermissionUtil.showPermissionDenied(this, "相机");
            }
        }
    }

    /**
     * Closes on any CountFlag, including the one this screen posts itself on a root-view tap.
     */
    public void onEventMainThread(CountFlag countFlag) {
        finish();
    }
}
