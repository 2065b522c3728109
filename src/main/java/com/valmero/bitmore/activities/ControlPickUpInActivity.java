/*
 * Shows the user's default car and the current order while a control robot moves in to finish a
 * park or pick-up, plays voice prompts, and polls the order until it reaches an end state. The
 * intent supplies the order id and a type (1 or 2) that picks texts, sounds and outcomes. onResume
 * loads the car and queries the order once. After a successful push, a background scheduler sends
 * a message to the main-thread handler every 2 seconds, and each message runs one status query.
 * The shared scheduler field marks whether polling is active. Leaving the screen posts
 * CountFlag(0,false) on EventBus.
 */
package com.valmero.bitmore.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.utils.DialogUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnClickListener only for the pick-up button, which is dispatched by view id in
 * onClick.
 */
public class ControlPickUpInActivity extends BaseActivity implements View.OnClickListener {
    private TextView pickUpTv;
    private TextView carNameTv;
    private TextView carTypeTv;
    private TextView carMileageTv;
    private TextView carPlateTv;
    private TextView defaultTv;
    private TextView processExplainTv;
    private TextView mainExplainTv;
    private TextView stopTv, locationTv, automatNameTv;
    /**
     * Filled with one inflated item_plat box per character of the plate number.
     */
    private LinearLayout platContainer;
    private ImageView carImage;

    /**
     * Both come from intent extras and default to 0. With type 0, initData sets no texts or sound
     * and confirmOrder closes nothing.
     */
    private int orderId;
    private int pickUpType;

    /**
     * startPlayer plays the opening prompt; after a successful push it is released and replaced by
     * takeinPlayer.
     */
    private MediaPlayer startPlayer;
    private MediaPlayer takeinPlayer;

    //轮询时间
    private ScheduledExecutorService scheduler;
    /**
     * The handler only acts while scheduler is non-null, so a tick already queued when stopPolling
     * runs is ignored.
     */
    private Handler pollHandler;
    private int pollCount;
    /**
     * With a 2 second period, 15 ticks run queries at 2 to 30 s, and the 16th tick at 32 s hits
     * the timeout branch.
     */
    private static final int POLL_MESSAGE = 0x02;
    private static final int MAX_POLL_COUNT = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_in);
        pollCount = 0;
        // Created on the main thread without a Looper argument, so handleMessage runs on the UI
        // thread and may touch views and dialogs.
        pollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == POLL_MESSAGE && scheduler != null) {
                    // Each tick counts itself, shows the loading indicator and fires one polling
                    // query. The query's response, not this handler, decides whether polling ends
                    // early.
                    if (pollCount < MAX_POLL_COUNT) {
                        pollCount++;
                        startLoading();
                        queryOrderStatus(true);
                    } else {
                        //till timeout
                        endLoading();
                        stopPolling();
                        showAlertDialog("提示","设备入库超时，请重新入库！");
                    }
                }
            }
        };
    }

    @Override
    protected void initUi() {
        super.initUi();
        pickUpTv = (TextView) findViewById(R.id.pick_up_tv);
        carNameTv = (TextView) findViewById(R.id.car_name_tv);
        carTypeTv = (TextView) findViewById(R.id.car_type_tv);
        carMileageTv = (TextView) findViewById(R.id.car_mileage_tv);
        carPlateTv = (TextView) findViewById(R.id.car_plate_tv);
        defaultTv = (TextView) findViewById(R.id.default_tv);
        processExplainTv = (TextView) findViewById(R.id.process_explain_tv);
        mainExplainTv = (TextView) findViewById(R.id.main_explain_tv);
        locationTv = (TextView) findViewById(R.id.bit_location_tv);
        automatNameTv = (TextView) findViewById(R.id.bit_location_tv1);
        stopTv = (TextView) findViewById(R.id.stop_tv);
        platContainer = (LinearLayout) findViewById(R.id.plat_ll);
        carImage = (ImageView) findViewById(R.id.bianji_iv);
        // Shows a fixed default car image; loadCarDefaults never changes it.
        carImage.setImageResource(R.mipmap.ic_car_defalut1);
    }

    @Override
    protected void getIntentData() {
        pickUpType = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getIntExtra("order_id", 0);
    }

    @Override
    protected void initData() {
        super.initData();
        // Only types 1 and 2 are handled. Type 2 uses pick-up texts with a "done" button, and type
        // 1 uses parking texts with a "back" button.
        switch (pickUpType) {
            case 2:
                processExplainTv.setText("控位机器人已到位，请驾车离开，控位机器人将自动移回。");
                mainExplainTv.setText("注:如控位机器人未自动移出或移出超时，请点击移出。");
                titleTv.setText("取车回位");
                pickUpTv.setText("完成");
                // MediaPlayer.create returns null when it fails, so the catch keeps a missing or
                // broken sound from stopping the screen setup.
                try {
                    startPlayer = MediaPlayer.create(this, R.raw.kw_takein);
                    startPlayer.setLooping(false);
                    startPlayer.start();
                } catch (Exception e) {
                }
                break;
            case 1:
                processExplainTv.setText("控位机器人已到位，请停车入位，控位机器人将自动移回。");
                mainExplainTv.setText("注:如控位机器人未自动移回。请联系客服。");
                titleTv.setText("停车回位");
                pickUpTv.setText("返回");
                try {
                    startPlayer = MediaPlayer.create(this, R.raw.kw_stopin);
                    startPlayer.setLooping(false);
                    startPlayer.start();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Fetches the default car with the stored token and fills the card. A 7-character plate, for
     * example, produces 7 boxes.
     */
    private void loadCarDefaults() {
        startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String message) {
                CarInfo carInfo = JsonUtils.fromJson(data, CarInfo.class);
                carNameTv.setText(carInfo.getBrand_name());
                carTypeTv.setText(carInfo.getModel_name());
                carMileageTv.setText("行驶里程：" + carInfo.getRoad_haul() + "km");
                carPlateTv.setText("车牌号：" + carInfo.getPlate_no());
                // Cleared first because onResume calls this method each time, and boxes would
                // otherwise pile up.
                platContainer.removeAllViews();
                for (int i = 0; i < carInfo.getPlate_no().length(); i++) {
                    View item = getLayoutInflater().inflate(R.layout.item_plat, null);
                    TextView tv = (TextView) item.findViewById(R.id.title_tv);
                    tv.setText(carInfo.getPlate_no().substring(i, i + 1));
                    platContainer.addView(item);
                }
                // An if_default value of 1 shows the default tag; any other value hides it.
                if (carInfo.getIf_default() == 1) {
                    defaultTv.setVisibility(View.VISIBLE);
                } else {
                    defaultTv.setVisibility(View.GONE);
                }
                endLoading();
            }

            @Override
            public void onError(String errorMessage) {
                endLoading();
            }
        });
    }

    /**
     * Sends order id, token and type to the push endpoint. On success the loading indicator stays
     * visible, because polling takes it over.
     */
    private void pushOrder() {
        startLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId + "");
        params.put("token", userInfo.getToken());
        params.put("type", pickUpType + "");
        HttpManager.getExistingInstance().postFormData("app/Zsocket/push", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String message) {
                // Nulled after release so onDestroy does not stop or release the same player
                // again.
                if (startPlayer != null) {
                    startPlayer.stop();
                    startPlayer.release();
                    startPlayer = null;
                }
                takeinPlayer = MediaPlayer.create(ControlPickUpInActivity.this, R.raw.kw_takeining);
                takeinPlayer.setLooping(false);
                takeinPlayer.start();
                startPolling();
            }

            @Override
            public void onError(String errorMessage) {
                endLoading();
                // After a failed push, one non-polling query still refreshes the location and the
                // timeout flag.
                queryOrderStatus(false);
                ToastUtils.show(errorMessage,ToastUtils.TYPE_ERROR);
            }
        });
    }

    /**
     * A single-thread scheduler ticks first after 2 s and then every 2 s. The runnable only posts
     * a message, so all network and UI work stays on the main thread.
     */
    private void startPolling() {
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // 定时器，启用本地发消息，在handler里面完成协议处理
                pollHandler.sendEmptyMessage(POLL_MESSAGE);
            }
        }, 2, 2, TimeUnit.SECONDS);
    }

    /**
     * Resets the count so a later startPolling gets the full 15 ticks again. Nulling the field is
     * what the handler checks.
     */
    private void stopPolling() {
        pollCount = 0;
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    /**
     * isPolling false is a one-shot refresh (onResume, push failure); true is a poll tick. Both
     * update the parking and machine labels and post CountFlag(2,false) when timeout is 1. In
     * polling mode the checks run in order: order_status 4, then delivery_code 1, then
     * delivery_status "3". Any other state leaves polling running until the next tick.
     */
    private void queryOrderStatus(final boolean isPolling) {
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/orders/current", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String message) {
                try {
                    OrderBean orderBean = JsonUtils.fromJson(data, OrderBean.class);
                    if (orderBean != null) {
                        locationTv.setText(orderBean.getParking());
                        automatNameTv.setText(orderBean.getAutomat_name());
                        // This check and the one in the non-polling branch exclude each other by
                        // isPolling, so one response posts at most one timeout event.
                        if (isPolling && orderBean.getTimeout() == 1) {
                            EventBus.getDefault().post(new CountFlag(2,false));
                        }
                        if (!isPolling) {
                            endLoading();
                            if (orderBean.getTimeout() == 1) {
                                EventBus.getDefault().post(new CountFlag(2,false));
                            }
                        } else {
                            // Status 4 ends polling. Type 1 closes the screen as parked; any other
                            // type gets an error toast and stays.
                            if (orderBean.getOrder_status() == 4) {
                                stopPolling();
                                endLoading();
                                if (pickUpType == 1) {
                                    ToastUtils.show("停车完成");
                                    finish();
                                    EventBus.getDefault().post(new CountFlag(0,false));
                                } else {
                                    ToastUtils.show("机器人未动作，请重新操作。", ToastUtils.TYPE_ERROR);
                                }

                            } else {
                                // A delivery code of 1 ends polling with an obstacle alert, so the
                                // user must retry the entry.
                                if (orderBean.getDelivery_code() == 1) {
                                    stopPolling();
                                    endLoading();
                                    showAlertDialog("提示", "设备检测有障碍物，请排除后重新入库!");
                                } else {
                                    // The null check comes first because delivery_status is a
                                    // string that may be absent. Polling is stopped inside
                                    // showConfirmDialog.
                                    if (orderBean.getDelivery_status() != null && orderBean.getDelivery_status().equals("3")) {
                                        endLoading();
                                        showConfirmDialog("提示", "请确认机器人是否入库完成！");
                                    }
                                }
                            }
                        }
                    } else {
                        endLoading();
                    }
                } catch (Exception e) {
                    endLoading();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // A failed polling request always ends polling. Type 2 treats it as a finished
                // pick-up and closes, while other types show a retry error. A failed one-shot
                // query only hides loading.
                if (isPolling) {
                    stopPolling();
                    if (pickUpType == 2) {
                        ToastUtils.show("停车机器人入库完成，感谢您的使用");
                        finish();
                        EventBus.getDefault().post(new CountFlag(0,false));
                    } else {
                        ToastUtils.show("机器人未动作，请重新操作。", ToastUtils.TYPE_ERROR);
                    }
                }
                endLoading();
            }
        });
    }

    /**
     * Stops polling before the dialog opens, so later ticks cannot reopen it. Cancel leaves the
     * screen open with polling stopped.
     */
    private void showConfirmDialog(String title, String content) {
        stopPolling();
        DialogUtil.showConfirmDialog(this, title, content, null, new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                confirmOrder();
            }

            @Override
            public void onCancel() {
                //nothing to do here!
            }
        });
    }

    /**
     * Sends only the order id to confirm completion. On success types 1 and 2 close with their own
     * toast and post CountFlag(0,false); other types only hide loading.
     */
    private void confirmOrder() {
        startLoading();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId + "");
        HttpManager.getExistingInstance().postFormData("app/services/confirmOrder", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String message) {
                endLoading();
                switch (pickUpType) {
                    case 1:
                        ToastUtils.show("停车完成");
                        finish();
                        EventBus.getDefault().post(new CountFlag(0,false));
                        break;
                    case 2:
                        ToastUtils.show("停车机器人入库完成，感谢您的使用");
                        finish();
                        EventBus.getDefault().post(new CountFlag(0,false));
                        break;
                }
            }

            @Override
            public void onError(String errorMessage) {
                endLoading();
            }
        });
    }

    /**
     * The back button and the pick-up button both close through closeAndNotify. The stop text
     * dials the fixed number.
     */
    @Override
    protected void initListener() {
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndNotify();
            }
        });
        stopTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.callPhone(ControlPickUpInActivity.this,"16600000000");
            }
        });
        pickUpTv.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs on every return to the foreground, so the car card and order labels refresh after any
     * interruption.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCarDefaults();
        queryOrderStatus(false);
    }

    /**
     * Releases whichever prompt players still exist.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(startPlayer != null){
            startPlayer.stop();
            startPlayer.release();
        }
        if(takeinPlayer != null){
            takeinPlayer.stop();
            takeinPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pick_up_tv:
                closeAndNotify();
                break;
        }
    }

    @Override
    protected void doConfig() {

    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, then closeAndNotify posts the close event.
        super.onBackPressed();
        closeAndNotify();
    }

    /**
     * Posts CountFlag(0,false) before finishing, so subscribers learn the screen is closing
     * whichever exit path is taken.
     */
    private void closeAndNotify(){
        EventBus.getDefault().post(new CountFlag(0,false));
        finish();
    }

    /**
     * On confirm, starts the push and at once runs one polling-mode query. Its response can end
     * the flow before the scheduler's first tick.
     */
    private void showPushDialog(String title, String content) {
        DialogUtil.showConfirmDialog(this, title, content, null, new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                //push order
                pushOrder();
                //start query
                queryOrderStatus(true);
            }

            @Override
            public void onCancel() {
                //nothing to do here!
            }
        });
    }

    /**
     * A tip dialog with a single confirm button. Both callbacks do nothing, so it only informs the
     * user.
     */
    private void showAlertDialog(String title, String content) {
        DialogUtil.showTipDialog(this, title, content, "确定", new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                //nothing to do here!
            }

            @Override
            public void onCancel() {
                //nothing to do here!
            }
        });
    }
}
