/*
 * Drives the robot pull-out step of a parking or pick-up order. The order type and id come from
 * the launching Intent. The type picks the instructions, title and voice prompt, and both are sent
 * with the pull request. After the user confirms, the screen posts the pull request, plays a sound
 * and polls the current order every five seconds through a main-thread Handler. It moves to
 * PickUpInActivity when the order reaches status 2 or 6 or the user confirms completion, and stops
 * on an obstacle code or after eight polls. A separate scheduler rotates a three-image banner,
 * which is paused in onPause and restarted in onResume.
 */
package com.valmero.bitmore.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wmore.app.R;
import com.valmero.bitmore.adapters.order.HeaderPagerAdapter;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.order.OrderBean;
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

public class PickUpOutActivity extends BaseActivity implements View.OnClickListener {
    public static final String TYPE_EXTRA = "type";
    public static final String ORDER_ID_EXTRA = "order_id";
    /**
     * Type codes read from TYPE_EXTRA; any other value, including the default 0 when the extra is
     * missing, matches neither branch in initData or onClick, so no prompt plays and the pull-out
     * button does nothing.
     */
    public static final int TYPE_PARKING_OUT = 1;
    public static final int TYPE_PICK_UP_OUT = 2;
    private MediaPlayer promptPlayer;
    private TextView pickUpTv;
    private ViewPager bannerPager;
    private int orderType;
    private int orderId;
    private TextView carNameTv;
    private TextView carTypeTv;
    private TextView carMileageTv;
    private TextView carPlateTv;
    private TextView defaultTv;
    private SimpleDraweeView headImage;
    private TextView processExplainTv;
    private TextView mainExplainTv;
    private MediaPlayer takeOutPlayer;
    /**
     * With POLL_PERIOD_SECONDS this bounds a pull-out wait: queries run at 5, 10 … 40 seconds,
     * then the tick at 45 seconds shows the timeout alert.
     */
    private static final int MAX_RETRY_COUNT = 8;
    private static final int POLL_PERIOD_SECONDS = 5;
    /**
     * Non-null only while a pull-out is being polled; the Handler checks it so ticks already
     * queued when polling stops are dropped.
     */
    private ScheduledExecutorService pollScheduler;
    //轮播图
    private List<View> bannerViews = new ArrayList<>();
    private HeaderPagerAdapter bannerAdapter;
    private ScheduledExecutorService bannerScheduler;
    /**
     * Written by both the banner scheduler thread and the main thread, and every write holds the
     * bannerPager lock.
     */
    private int bannerIndex = 0;
    /**
     * Counts poll ticks since polling began; stopPolling resets it, so each new pull-out gets the
     * full eight tries.
     */
    private int retryCount = 0;


    @Override
    protected void doConfig() {
        // Sets the inherited isEvent flag; this class handles CountFlag events in
        // onEventMainThread, which finishes the screen.
        isEvent = true;
    }

    @Override
    protected void getIntentData() {
        // Both default to 0 when the extra is absent; an orderId of 0 is still sent as "0" in the
        // pull and confirm requests.
        orderType = getIntent().getIntExtra(TYPE_EXTRA, 0);
        orderId = getIntent().getIntExtra(ORDER_ID_EXTRA, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_out);
    }

    @Override
    protected void initUi() {
        super.initUi();
        bannerPager = findViewById(R.id.banner_vp);
        pickUpTv = findViewById(R.id.pick_up_tv);
        bannerPager = findViewById(R.id.banner_vp);
        carNameTv = findViewById(R.id.car_name_tv);
        carTypeTv = findViewById(R.id.car_type_tv);
        carMileageTv = findViewById(R.id.car_mileage_tv);
        carPlateTv = findViewById(R.id.car_plate_tv);
        defaultTv = findViewById(R.id.default_tv);
        processExplainTv = findViewById(R.id.process_explain_tv);
        mainExplainTv = findViewById(R.id.main_explain_tv);
        headImage = findViewById(R.id.head_iv);
        int width = ScreenUtils.getScreenWidth();
        // Keeps the banner at an 850:151 aspect ratio; a 1080-pixel-wide screen gives 1080 * 151 /
        // 850 = 191 pixels after integer division.
        int height = width * 151 / 850;
        bannerPager.getLayoutParams().height = height;
    }


    @Override
    protected void initData() {
        super.initData();
        // The adapter must be attached before the images are added, since initBannerImages calls
        // notifyDataSetChanged on it and then starts rotation.
        initBannerAdapter();
        initBannerImages();
        // Only types 1 and 2 set texts and start a one-shot voice prompt; the player is kept in
        // promptPlayer so requestPullOut and onDestroy can stop and release it.
        switch (orderType) {
            case TYPE_PARKING_OUT:
                processExplainTv.setText("扫码确认成功。确认车辆停至红线安全处，点击“出库”，等待停车机器人自动出库。");
                mainExplainTv.setText("停车机器人出库完成，请驾车开上机器人，熄火拉手刹，拿好物品，并下车至安全区域后，点击“入库”，等待停车机器人自动入库。");
                titleTv.setText("停车出库");
                promptPlayer =  MediaPlayer.create(this, R.raw.parking_out);
                promptPlayer.setLooping(false);
                promptPlayer.start();
                break;
            case TYPE_PICK_UP_OUT:
                processExplainTv.setText("支付成功后，确认在取车安全位，点击“出库”，等待停车机器人自动出库。");
                mainExplainTv.setText("停车机器人出库完成，请驾车开上机器人，熄火拉手刹，拿好物品，并下车至安全区域后，点击“入库”，等待停车机器人自动入库。");
                titleTv.setText("取车出库");
                promptPlayer =  MediaPlayer.create(this, R.raw.pickup_out);
                promptPlayer.setLooping(false);
                promptPlayer.start();
                break;
        }
    }

    private void initBannerAdapter() {
        bannerAdapter = new HeaderPagerAdapter(bannerViews, new HeaderPagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClicked(int position) {

            }
        });
        bannerPager.setAdapter(bannerAdapter);
    }

    /**
     * Fills the car card from the user's default car; the loading state started here is ended on
     * both success and error.
     */
    private void loadCarInfo(){
        startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        String token = userInfo.getToken();
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("token", token);
        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", bodyMap, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String message) {
                CarInfo carInfo = JsonUtils.fromJson(result, CarInfo.class);
                carNameTv.setText(carInfo.getBrand_name());
                carTypeTv.setText(carInfo.getModel_name());
                carMileageTv.setText("行驶里程：" + carInfo.getRoad_haul() + "km");
                carPlateTv.setText("车牌号：" + carInfo.getPlate_no());
                // The icon field is treated as a path appended to the API host.
                headImage.setImageURI("https://api.parking.example/" + carInfo.getIcon());
                // An if_default of 1 shows the default label; any other value hides it.
                if (carInfo.getIf_default() == 1) {
                    defaultTv.setVisibility(View.VISIBLE);
                } else {
                    defaultTv.setVisibility(View.GONE);
                }
                PickUpOutActivity.this.endLoading();
            }

            @Override
            public void onError(String message) {
                PickUpOutActivity.this.endLoading();
            }
        });
    }

    /**
     * Sends the pull-out command with the order id, the user's token and the order type. On
     * success the loading state is left on because polling carries it on.
     */
    private void requestPullOut() {
        startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        Map map = new HashMap();
        map.put("order_id", orderId + "");
        map.put("token", userInfo.getToken());
        map.put("type", orderType + "");
        HttpManager.getExistingInstance().postFormData("app/socket/pull", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String message) {
                // The prompt is stopped and released before the takeout sound starts, so the two
                // do not play together.
                if(promptPlayer != null) {
                    promptPlayer.stop();
                    promptPlayer.release();
                    promptPlayer = null;
                }
                // A repeated successful pull releases the earlier takeout player before a new one
                // replaces it.
                if (takeOutPlayer != null) {
                    takeOutPlayer.release();
                }
                takeOutPlayer =  MediaPlayer.create(PickUpOutActivity.this, R.raw.takeout);
                takeOutPlayer.setLooping(false);
                takeOutPlayer.start();
                startPolling();
            }

            @Override
            public void onError(String message) {
                PickUpOutActivity.this.endLoading();
                // After a failed pull, the order is read once without polling, so a timed-out
                // order can still close this screen through the CountFlag event.
                queryCurrentOrder(false);
                ToastUtils.show(message, ToastUtils.TYPE_ERROR);
            }
        });
    }

    /**
     * Calling stopPolling first discards any earlier scheduler and resets retryCount. The task
     * only posts message 2, so each query and its UI work run on the main thread. The first tick
     * comes after one full period of 5 seconds.
     */
    private void startPolling(){
        stopPolling();
        pollScheduler = Executors.newScheduledThreadPool(1);
        pollScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(2);
            }
        }, POLL_PERIOD_SECONDS, POLL_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Shutting down stops further ticks, but a tick already posted may still arrive; setting the
     * field to null makes the Handler ignore it.
     */
    private void stopPolling(){
        retryCount = 0;
        if(pollScheduler != null) {
            pollScheduler.shutdown();
            pollScheduler = null;
        }
    }

    // isPolling is true while polling the order state after a pull-out request
    private void queryCurrentOrder(boolean isPolling) {
        // Without polling, a found order only ends loading and, when its timeout flag is 1, posts
        // CountFlag(2, false), which onEventMainThread handles by finishing the screen.
        UserInfo userInfo = UserStore.getUserInfo();
        String token = userInfo.getToken();
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("token", token);
        HttpManager.getExistingInstance().postFormData("app/orders/current", bodyMap, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String message) {
                try {
                    OrderBean orderBean = JsonUtils.fromJson(result, OrderBean.class);
                    if (orderBean != null) {
                        if(!isPolling) {
                            PickUpOutActivity.this.endLoading();
                            if(orderBean.getTimeout() == 1){
                                EventBus.getDefault().post(new CountFlag(2, false));
                            }
                            return;
                        }
                        Intent intent = new Intent();
                        // While polling, status 2 or 6 ends polling and opens PickUpInActivity
                        // with the same type and order id. In any other status, a delivery_code of
                        // 1 stops polling with an obstacle alert.
                        if (orderBean.getOrder_status() == 2
                                || orderBean.getOrder_status() == 6) {
                            stopPolling();
                            PickUpOutActivity.this.endLoading();
                            intent.setClass(PickUpOutActivity.this,
                                    PickUpInActivity.class);
                            intent.putExtra("type", orderType);
                            intent.putExtra("order_id",  orderId);
                            PickUpOutActivity.this.startActivity(intent);
                        } else if (orderBean.getDelivery_code() == 1) {
                            stopPolling();
                            PickUpOutActivity.this.endLoading();
                            showAlert("提示", "设备检测有障碍物，请排除后重新出库!");
                        }else {
                            // Delivery status "3" hands the decision to the user:
                            // showConfirmDialog stops polling and, on confirm, confirmOrder moves
                            // on. Any other state leaves polling running, so the next tick queries
                            // again.
                            if(orderBean.getDelivery_status() != null && orderBean.getDelivery_status().equals("3")){
                                PickUpOutActivity.this.endLoading();
                                showConfirmDialog("提示", "请确认机器人是否出库完成！");
                            }
                        }
                        return;
                    }
                    // A null parse result, or any exception while handling the response, only ends
                    // the loading state.
                    PickUpOutActivity.this.endLoading();
                } catch (Exception ex) {
                    PickUpOutActivity.this.endLoading();
                }
            }

            @Override
            public void onError(String message) {
                PickUpOutActivity.this.endLoading();
            }
        });
    }

    /**
     * Tells the server the pull-out is complete, sending only the order id. Success opens
     * PickUpInActivity with the same extras; failure only ends loading.
     */
    private void confirmOrder(){
        Map map = new HashMap();
        map.put("order_id", orderId + "");
        startLoading();
        HttpManager.getExistingInstance().postFormData("app/services/confirmOrder", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String message) {
                PickUpOutActivity.this.endLoading();
                Intent intent = new Intent();
                intent.setClass(PickUpOutActivity.this,
                        PickUpInActivity.class);
                intent.putExtra("type", orderType);
                intent.putExtra("order_id",  orderId);
                PickUpOutActivity.this.startActivity(intent);
            }

            @Override
            public void onError(String message) {
                PickUpOutActivity.this.endLoading();
            }
        });
    }


    @Override
    protected void initListener() {
        super.initListener();
        pickUpTv.setOnClickListener(this);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When the pager sits on the last page and that page is also the recorded index,
                // it jumps back to page 0 without animation, so with three images page 2 wraps to
                // page 0.
                if (position == bannerIndex && position == bannerViews.size() - 1) {
                    bannerPager.setCurrentItem(0, false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Locked because the banner scheduler thread also updates bannerIndex.
                synchronized (bannerPager) {
                    bannerIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Inflates three image views and loads each from a remote URL into bannerViews, the list the
     * adapter already holds.
     */
    private void initBannerImages() {
        SimpleDraweeView bannerImage1 = (SimpleDraweeView) LayoutInflater.from(PickUpOutActivity.this).inflate(R.layout.item_image, null);
        bannerImage1.setImageURI("https://api.parking.example/data/upload/img/abanner01.jpg");
        bannerViews.add(bannerImage1);

        SimpleDraweeView bannerImage2 = (SimpleDraweeView) LayoutInflater.from(PickUpOutActivity.this).inflate(R.layout.item_image, null);
        bannerImage2.setImageURI("https://api.parking.example/data/upload/img/abanner02.jpg");
        bannerViews.add(bannerImage2);


        SimpleDraweeView bannerImage3 = (SimpleDraweeView) LayoutInflater.from(PickUpOutActivity.this).inflate(R.layout.item_image, null);
        bannerImage3.setImageURI("https://api.parking.example/data/upload/img/abanner01.jpg");
        bannerViews.add(bannerImage3);

        bannerAdapter.notifyDataSetChanged();
        startBannerRotation();
    }

    /**
     * Restarting replaces any existing scheduler, so the calls from initData and onResume leave
     * one rotation running. Every 5 seconds the index advances modulo the image count, e.g. 2
     * becomes (2 + 1) % 3 = 0, and message 1 asks the main thread to show it.
     */
    private void startBannerRotation() {
        if (bannerViews.size() == 0) {
            return;
        }
        if (bannerScheduler != null) {
            bannerScheduler.shutdown();
        }
        bannerScheduler = Executors.newSingleThreadScheduledExecutor();
        bannerScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (bannerPager) {
                    if (bannerViews.size() == 0) {

                    } else {
                        bannerIndex = (bannerIndex + 1) % bannerViews.size();
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rotation stops while the screen is hidden; onResume builds a new scheduler.
        if (bannerScheduler != null) {
            bannerScheduler.shutdown();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen checks the order for a timeout, restarts the banner and
        // reloads the car card.
        queryCurrentOrder(false);
        startBannerRotation();
        loadCarInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both players and stops both schedulers; stopPolling also nulls pollScheduler,
        // so queued ticks are ignored.
        if (promptPlayer != null) {
            promptPlayer.stop();
            promptPlayer.release();
        }
        if (takeOutPlayer != null) {
            takeOutPlayer.stop();
            takeOutPlayer.release();
        }
        if (bannerScheduler != null) {
            bannerScheduler.shutdown();
        }
        stopPolling();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_up_tv:
                // Each type asks for confirmation with its own safety message; only onConfirm
                // sends the pull request.
                switch (orderType) {
                    case TYPE_PARKING_OUT:
                        showPullOutConfirm("机器人出库确认", "请确认乘客已经下车，机器人准备出库！");
                        break;
                    case TYPE_PICK_UP_OUT:
                        showPullOutConfirm("机器人出库确认", "请确认已在安全取车位，机器人准备出库！");
                        break;
                }
                break;
        }
    }

    private void showConfirmDialog(String title,String message){
        // Polling stops before the dialog appears, so no queries run while the user decides;
        // cancelling leaves it stopped.
        stopPolling();
        DialogUtil.showConfirmDialog(PickUpOutActivity.this, title, message, null, new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                confirmOrder();
            }
            @Override
            public void onCancel() {
            }
        });
    }

    private void showPullOutConfirm(String title, String message) {
        DialogUtil.showConfirmDialog(PickUpOutActivity.this, title, message, null, new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                requestPullOut();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showAlert(String title, String message) {
        DialogUtil.showTipDialog(this, title, message, "确定", new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Any CountFlag delivered here closes the screen; its fields are not checked.
     */
    public void onEventMainThread(CountFlag countFlag){
        PickUpOutActivity.this.finish();
    }

    // 1: advance the banner, 2: poll the order state after a pull-out request
    private Handler messageHandler = new Handler() {
        // Created on the main thread, this Handler runs its cases there, so the scheduler threads
        // move the pager and start queries only through messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bannerPager.setCurrentItem(bannerIndex);
                    break;
                case 2:
                    // Each allowed tick shows loading and queries in polling mode; once retryCount
                    // reaches 8, the next tick ends loading, stops polling and shows the timeout
                    // alert.
                    if(pollScheduler != null) {
                        if (retryCount < MAX_RETRY_COUNT) {
                            retryCount++;
                            startLoading();
                            queryCurrentOrder(true);
                        }else{
                            PickUpOutActivity.this.endLoading();
                            stopPolling();
                            showAlert("提示", "设备出库超时，请重新出库！");
                        }

                    }
                    break;
            }
        }
    };

}
