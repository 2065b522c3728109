/*
 * Runs the screen shown while a parking control robot moves out, entered either after a scan
 * (TYPE_SCAN) or after a payment (TYPE_PAY). On launch it plays a sound and calls
 * checkOrderStatus. That call starts a ticker firing every 2 seconds, reads the current order and,
 * unless its mutex flag is 1, sends a push operation for the order's robot. About 6.5 seconds
 * later pullSocketStatus sends the pull request and switches on polling, so each later tick both
 * advances the progress bar and re-reads the order state through refreshOrderState. The order
 * status or delivery fields then close the screen, show a message with a retry button, or ask the
 * user to confirm. After 15 polling ticks with no outcome the screen gives up and finishes.
 */
package com.valmero.bitmore.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.event.EmptyRecord;
import com.valmero.bitmore.model.event.TextHolder;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.utils.DialogUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.json.PrefsHelper;
import com.valmero.bitmore.widget.DialogUtil;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * initData switches on pickType, which only getIntentData sets, and it writes to views that only
 * initUi looks up, so those hooks must run before it.
 */
public class ControlPickUpOutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching intent under TYPE_KEY. Any value other than these two leaves
     * initData with no sound, no order check and no pull, and maxProgress stays at 15.
     */
    public static final int TYPE_SCAN = 1;
    public static final int TYPE_PAY = 2;
    public static final String TYPE_KEY = "type";
    public static final String ORDER_ID_KEY = "order_id";
    /**
     * PrefsHelper keys holding the last orderId for which admission or appearance succeeded. Once
     * one is stored, later calls for the same order skip that request.
     */
    public static final String BEIJING_IN_KEY = "beijing_in";
    public static final String BEIJING_OUT_KEY = "beijing_out";
    private TextView pickUpTv;
    /**
     * Defaults to 0 when the intent has no type extra.
     */
    private int pickType;
    /**
     * Starts as the intent extra. checkOrderStatus then replaces it with the server's current
     * order id, which the pulls, admission, appearance and confirmOrder send from then on.
     */
    private int orderId;
    /**
     * Taken from the current order in checkOrderStatus and sent as "aid" by sendPushOperation.
     */
    private int automatId;
    private TextView carNameTv;
    private TextView carTypeTv;
    private TextView mileageTv;
    private TextView plateTv;
    private TextView defaultTv;
    private TextView processExplainTv;
    private TextView locationTv;
    private ImageView editIv;
    private LinearLayout platLayout;
    private TextView stopTv;
    private TextView mainExplainTv;
    private TextView automatNameTv;
    private SeekBar durationSeekBar;
    private View bottomLayout;
    private TextView ratioTv;
    /**
     * The seek bar value. It only grows and is never reset, so a retry continues from where the
     * bar stopped.
     */
    private int progress;
    /**
     * Number of polling ticks allowed before giving up. It is also the default bar maximum when
     * pickType matches neither type.
     */
    private static final int MAX_TICKS = 15;
    /**
     * Counts polling ticks only. stopTicker resets it, so each startTicker gives a fresh 15 ticks.
     */
    private int tickCount = 0;
    /**
     * Both known types set this to 23 in initData before the first tick, which arrives 2 seconds
     * after startTicker.
     */
    private int maxProgress = MAX_TICKS;
    /**
     * With maxProgress 23 the bar goes 2, 4, …, 22 and is capped at 23 on the twelfth tick.
     */
    private static final int TICK_STEP = 2;

    private ScheduledExecutorService scheduler;
    /**
     * Set by the first pullSocketStatus and never cleared. Ticks before that only move the bar.
     */
    private boolean isPolling = false;

    // Advances the progress bar on every tick and polls the order state once pulling has started
    private Handler handler = new Handler() {
        // Messages arrive on the main thread from the ticker's pool thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 2 is the only value the ticker sends. The scheduler null check drops messages
            // already queued when stopTicker ran.
            if (msg.what == 2 && scheduler != null) {
                ControlPickUpOutActivity.this.progress = Math.min(progress + TICK_STEP, maxProgress);
                durationSeekBar.setProgress(progress);
                BigDecimal progressDecimal = new BigDecimal(progress);
                BigDecimal maxProgressDecimal = new BigDecimal(maxProgress);
                // Scales progress to a percentage with two decimals, for example 4 of 23 gives 400
                // / 23 = 17.39, shown as "17.39%", and 23 of 23 gives "100.00%".
                BigDecimal percentage = progressDecimal.multiply(new BigDecimal(100)).divide(maxProgressDecimal, 2, BigDecimal.ROUND_HALF_UP);
                String percent = percentage.toPlainString();
                ratioTv.setText(percent + "%");

                if (isPolling) {
                    // Polling ticks 1 to 15 each trigger a refresh. The 16th tick, about 30
                    // seconds after polling began, takes the timeout branch.
                    if (tickCount < MAX_TICKS) {
                        tickCount++;
                        // The pull is sent again on the third and seventh polling ticks, in
                        // addition to the order refresh on every tick.
                        if (tickCount == 3 || tickCount == 7) {
                            pullSocketStatus();
                        }
                        refreshOrderState(true);
                    } else {
                        // On timeout both types post EmptyRecord and finish. The pay type also
                        // posts CountFlag(0, false), which onEventMainThread in this same screen
                        // also answers with finish.
                        endLoading();
                        stopTicker();
                        if (pickType == TYPE_SCAN) {
                            EventBus.getDefault().post(new EmptyRecord());
                            finish();
                        } else {
                            EventBus.getDefault().post(new EmptyRecord());
                            EventBus.getDefault().post(new CountFlag(0, false));
                            finish();
                        }
                    }
                }
            }
        }
    };

    /**
     * Created in initData for both types. pullSocketStatus stops and releases it on the first
     * successful pull, then sets it to null.
     */
    private MediaPlayer takeUpPlayer;
    /**
     * Created on the first successful pull only.
     */
    private MediaPlayer takeOutPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_out);
    }

    @Override
    protected void initUi() {
        super.initUi();

        pickUpTv = (TextView) this.findViewById(R.id.pick_up_tv);
        bottomLayout = this.findViewById(R.id.bottom_ll);

        carNameTv = (TextView) this.findViewById(R.id.car_name_tv);
        carTypeTv = (TextView) this.findViewById(R.id.car_type_tv);
        mileageTv = (TextView) this.findViewById(R.id.car_mileage_tv);
        plateTv = (TextView) this.findViewById(R.id.car_plate_tv);
        defaultTv = (TextView) this.findViewById(R.id.default_tv);
        processExplainTv = (TextView) this.findViewById(R.id.process_explain_tv);
        mainExplainTv = (TextView) this.findViewById(R.id.main_explain_tv);
        locationTv = (TextView) this.findViewById(R.id.bit_location_tv);
        platLayout = (LinearLayout) this.findViewById(R.id.plat_ll);
        editIv = (ImageView) this.findViewById(R.id.bianji_iv);
        stopTv = (TextView) this.findViewById(R.id.stop_tv);
        automatNameTv = (TextView) this.findViewById(R.id.bit_location_tv1);
        durationSeekBar = (SeekBar) this.findViewById(R.id.duration_seekbar);
        ratioTv = (TextView) this.findViewById(R.id.ratio);


        editIv.setImageResource(R.mipmap.ic_car_defalut1);
    }

    @Override
    protected void doConfig() {
        isEvent = true;
    }

    @Override
    protected void getIntentData() {
        // Both extras default to 0 when absent.
        pickType = getIntent().getIntExtra(TYPE_KEY, 0);
        orderId = getIntent().getIntExtra(ORDER_ID_KEY, 0);
    }

    @Override
    protected void initData() {
        super.initData();

        pickUpTv.setText("移出");
        // Stays hidden until the obstacle or confirmation case shows the retry button.
        bottomLayout.setVisibility(View.GONE);
        switch (pickType) {
            case TYPE_SCAN:
                processExplainTv.setText("扫码成功，控位机器人自动移出。");
                mainExplainTv.setText("注:如控位机器人未自动移出或移出超时，请点击移出。");
                titleTv.setText("停车移出");

                // If the sound cannot be created or started, the exception is swallowed and the
                // screen continues silently, because MediaPlayer.create returns null when it
                // fails.
                try {
                    takeUpPlayer = MediaPlayer.create(this, R.raw.kw_takeup);
                    takeUpPlayer.setLooping(false);
                    takeUpPlayer.start();
                } catch (Exception e) {
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
                // checkOrderStatus starts the ticker at once. With the pull delayed 6.5 seconds,
                // the ticks at 2, 4 and 6 seconds only advance the bar.
                checkOrderStatus();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullSocketStatus();
                    }
                }, 6500);
                maxProgress = 23;

                break;
            case TYPE_PAY:
                processExplainTv.setText("支付成功，控位机器人自动移出。");
                mainExplainTv.setText("注:如控位机器人未自动移出或移出超时，请点击移出。");

                titleTv.setText("取车移出");
                try {
                    takeUpPlayer = MediaPlayer.create(this, R.raw.kw_takeup);
                    takeUpPlayer.setLooping(false);
                    takeUpPlayer.start();
                } catch (Exception e) {
                }
                checkOrderStatus();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullSocketStatus();
                    }
                }, 6500);
                // Sends appearance only on the pay path, and only when it has not already
                // succeeded for this id. Here orderId is still the intent value, because the order
                // query runs asynchronously.
                if (PrefsHelper.getInstance().getInt(BEIJING_OUT_KEY, 0) != orderId) {
                    sendAppearance();
                }
                maxProgress = 23;

                break;
        }
        // Applied after the switch so the maximum matches the value the handler caps progress at.
        durationSeekBar.setMax(maxProgress);
    }

    /**
     * Fetches the user's default car and fills the car labels. Errors are ignored. It runs on
     * every resume.
     */
    private void loadCarInfo() {
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> map = new HashMap<>();
        map.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/autos/userDefaults", map, new HttpManager.HttpCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String jsonValue, String message) {
                CarInfo info = JsonUtils.fromJson(jsonValue, CarInfo.class);
                carNameTv.setText(info.getBrand_name());
                carTypeTv.setText(info.getModel_name());

                mileageTv.setText("行驶里程：" + info.getRoad_haul() + "km");
                plateTv.setText("车牌号：" + info.getPlate_no());

                // One item view per plate character
                platLayout.removeAllViews();
                // Each character gets its own view through substring(i, i + 1), so a
                // seven-character plate gives seven item views.
                int i = 0;
                while (i < info.getPlate_no().length()) {

                    View child = getLayoutInflater().inflate(R.layout.item_plat, null);
                    TextView titleTv = (TextView) child.findViewById(R.id.title_tv);
                    titleTv.setText(info.getPlate_no().substring(i, i + 1));
                    platLayout.addView(child);
                    i++;
                }


                // An if_default of 1 shows the default marker, and any other value hides it.
                if (info.getIf_default() == 1) {
                    defaultTv.setVisibility(View.VISIBLE);
                } else {
                    defaultTv.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Posts status "3" for automatId. Only a failure is reported, as an error toast.
     */
    private void sendPushOperation() {
        Map map = new HashMap<>();
        map.put("aid", automatId + "");
        map.put("status", "3");
        HttpManager.getExistingInstance().postFormData("push/operation", map, new HttpManager.HttpCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.show(message, ToastUtils.TYPE_ERROR);
            }

            @Override
            public void onSuccess(String jsonValue, String message) {

            }
        });
    }

    /**
     * Starts the ticker before the request so the bar moves while waiting. A request error, a
     * mutex of 1 or a parse failure each stop the ticker, post CountFlag(0, false) and finish.
     * Otherwise the robot id is recorded and the push is sent.
     */
    private void checkOrderStatus() {
        startTicker();
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> map = new HashMap<>();
        map.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/orders/current", map, new HttpManager.HttpCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.show(message, ToastUtils.TYPE_ERROR);
                EventBus.getDefault().post(new CountFlag(0, false));
                stopTicker();
                finish();
            }

            @Override
            public void onSuccess(String jsonValue, String message) {
                try {
                    OrderBean bean = JsonUtils.fromJson(jsonValue, OrderBean.class);
                    // From here on, every request identifies the order by the server's id rather
                    // than the intent extra.
                    orderId = bean.getId();
                    if (bean != null && bean.getMutex() == 1) {
                        ToastUtils.show("有机器人正在使用，请稍等！", ToastUtils.TYPE_ERROR);
                        EventBus.getDefault().post(new CountFlag(0, false));
                        stopTicker();
                        finish();
                    } else {
                        automatId = bean.getAutomat_id();
                        sendPushOperation();
                    }
                } catch (Exception e) {
                    ToastUtils.show("订单数据异常", ToastUtils.TYPE_ERROR);
                    EventBus.getDefault().post(new CountFlag(0, false));
                    stopTicker();
                    finish();
                }
            }
        });
    }


    /**
     * Sets isPolling before sending, so ticks start polling even while this response is pending.
     * It is called after 6.5 seconds from initData, on polling ticks 3 and 7, and on a retry.
     */
    private void pullSocketStatus() {
        isPolling = true;
        UserInfo userInfo = UserStore.getUserInfo();
        Map map = new HashMap<>();
        map.put("order_id", orderId + "");
        map.put("token", userInfo.getToken());
        map.put("type", pickType + "");
        // Admission is requested on each pull until one succeeds for this orderId.
        if (PrefsHelper.getInstance().getInt(BEIJING_IN_KEY, 0) != orderId) {
            sendAdmission();
        }
        HttpManager.getExistingInstance().postFormData("app/Zsocket/pull", map, new HttpManager.HttpCallback() {
            @Override
            public void onError(String message) {
                endLoading();
                ToastUtils.show(message, ToastUtils.TYPE_ERROR);
                Intent intent = new Intent(ControlPickUpOutActivity.this, MainActivity.class);
                // These flags clear the existing task, so MainActivity starts as the only activity
                // after a failed pull.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSuccess(String jsonValue, String message) {
                // Only the first successful pull switches from the take-up sound to the take-out
                // sound. Later pulls leave playback alone.
                if (takeOutPending) {
                    takeOutPending = false;
                    if (takeUpPlayer != null) {
                        takeUpPlayer.stop();
                        takeUpPlayer.release();
                        takeUpPlayer = null;
                    }
                    takeOutPlayer = MediaPlayer.create(ControlPickUpOutActivity.this, R.raw.kw_takeouting);
                    takeOutPlayer.setLooping(false);
                    takeOutPlayer.start();
                }
            }
        });
    }

    /**
     * On success stores orderId under BEIJING_IN_KEY. Failures are silent, so the next pull tries
     * again.
     */
    private void sendAdmission() {

        UserInfo userInfo = UserStore.getUserInfo();
        Map map = new HashMap<>();
        map.put("orderid", orderId + "");
        map.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/bjapi/admission", map, new HttpManager.HttpCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String jsonValue, String message) {

                PrefsHelper.getInstance().put(BEIJING_IN_KEY, orderId).commit();
            }
        });

    }

    /**
     * On success stores orderId under BEIJING_OUT_KEY, which initData checks before calling this
     * again. Failures are silent.
     */
    private void sendAppearance() {

        UserInfo userInfo = UserStore.getUserInfo();
        Map map = new HashMap<>();
        map.put("orderid", orderId + "");
        map.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/bjapi/appearance", map, new HttpManager.HttpCallback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(String jsonValue, String message) {

                PrefsHelper.getInstance().put(BEIJING_OUT_KEY, orderId).commit();
            }
        });
    }

    /**
     * Ticks begin 2 seconds after the call and repeat every 2 seconds. The runnable runs on a pool
     * thread, so the UI work is handed to handler. A ticker still running is stopped first.
     */
    private void startTicker() {
        stopTicker();
        // A single-thread pool. shutdown in stopTicker lets a running task end but schedules no
        // further ticks.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 2L, 2, TimeUnit.SECONDS);
    }

    /**
     * Resets tickCount even when no ticker is running. Clearing scheduler makes handleMessage
     * ignore messages that were already queued.
     */
    private void stopTicker() {
        tickCount = 0;
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }


    /**
     * With whilePolling false, used on resume, it only refreshes labels and the timeout flag. With
     * whilePolling true, used while polling, it acts on the order state.
     */
    private void refreshOrderState(final boolean whilePolling) {
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> map = new HashMap<>();
        map.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/orders/current", map, new HttpManager.HttpCallback() {
            @Override
            public void onError(String message) {
                endLoading();
                // Any request error closes the screen the same way as order status 6.
                EventBus.getDefault().post(new TextHolder("机器人已移出，感谢您的使用。"));
                EventBus.getDefault().post(new CountFlag(0, false));
                stopTicker();
                finish();
            }

            @Override
            public void onSuccess(String jsonValue, String message) {
                try {
                    OrderBean bean = JsonUtils.fromJson(jsonValue, OrderBean.class);
                    if (bean != null) {
                        // The location label joins the parking name and the robot name with no
                        // separator.
                        locationTv.setText(bean.getParking() + bean.getAutomat_name());
                        automatNameTv.setText(bean.getAutomat_name());
                        if (!whilePolling) {
                            endLoading();
                            if (bean.getTimeout() == 1) {
                                EventBus.getDefault().post(new CountFlag(2, false));
                            }
                        } else {
                            // Status 2 and status 6 are checked before the delivery fields, so
                            // either one ends the screen regardless of those fields.
                            if (bean.getOrder_status() == 2 || bean.getOrder_status() == 6) {
                                if (bean.getOrder_status() == 2) {
                                    // Every tick sends its own refresh, so several responses can
                                    // report status 2. hasNotified lets only the first one post
                                    // the message and finish.
                                    if (!hasNotified) {
                                        hasNotified = true;
                                        stopTicker();
                                        endLoading();
                                        EventBus.getDefault().post(new TextHolder("机器人已移出，请停车入位。"));
                                        finish();
                                    }
                                } else if (bean.getOrder_status() == 6) {
                                    endLoading();
                                    EventBus.getDefault().post(new TextHolder("机器人已移出，感谢您的使用。"));
                                    EventBus.getDefault().post(new CountFlag(0, false));
                                    stopTicker();
                                    finish();
                                }
                            } else if (bean.getDelivery_code() == 1) {
                                stopTicker();
                                endLoading();
                                showMessageDialog("提示", "设备检测有障碍物，请排除后重新移出!");
                                bottomLayout.setVisibility(View.VISIBLE);
                            } else {
                                // The null check guards equals. showConfirmOrderDialog stops the
                                // ticker, so the dialog is not shown again on later ticks.
                                if (bean.getDelivery_status() != null && bean.getDelivery_status().equals("3")) {
                                    endLoading();
                                    showConfirmOrderDialog("提示", "请确认机器人是否移出完成！");
                                    bottomLayout.setVisibility(View.VISIBLE);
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
        });

    }


    /**
     * This screen also receives the CountFlag it posts, and onEventMainThread finishes it on that
     * event too.
     */
    private void quit() {
        EventBus.getDefault().post(new CountFlag(0, false));
        finish();
    }

    /**
     * Stops polling while the user decides. Cancelling leaves the retry button as the only way
     * forward.
     */
    private void showConfirmOrderDialog(String title, String desc) {
        stopTicker();
        DialogUtil.showConfirmDialog(this, title, desc, null, new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                confirmOrder();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends only orderId. On success it opens ControlPickUpInActivity with the same type and order
     * id, without finishing this screen. An error only ends loading.
     */
    private void confirmOrder() {
        Map map = new HashMap<>();
        map.put("order_id", orderId + "");
        HttpManager.getExistingInstance().postFormData("app/services/confirmOrder", map, new HttpManager.HttpCallback() {
            @Override
            public void onError(String message) {
                endLoading();
            }

            @Override
            public void onSuccess(String jsonValue, String message) {
                endLoading();
                Intent intent = new Intent();
                intent.setClass(ControlPickUpOutActivity.this, ControlPickUpInActivity.class);
                intent.putExtra(TYPE_KEY, pickType);
                intent.putExtra(ORDER_ID_KEY, orderId);
                ControlPickUpOutActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void initListener() {
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quit();
            }
        });
        stopTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.callPhone(ControlPickUpOutActivity.this, "12300000000");
            }
        });
        pickUpTv.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // quit adds the CountFlag(0, false) post after the default back handling.
        super.onBackPressed();
        quit();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The false flag limits this to labels and the timeout check, so resuming never finishes
        // the screen by itself.
        refreshOrderState(false);
        loadCarInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ticker and a pull still waiting end with the screen.
        stopTicker();
        // Drops the delayed pull runnables and any tick messages still queued.
        handler.removeCallbacksAndMessages(null);
        // takeUpPlayer may already be null here after a successful pull released it.
        if (takeUpPlayer != null) {
            takeUpPlayer.stop();
            takeUpPlayer.release();
        }
        if (takeOutPlayer != null) {
            takeOutPlayer.stop();
            takeOutPlayer.release();
        }
    }

    /**
     * Both types retry the same way: restart the ticker, pull again, then query the order state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pick_up_tv:
                switch (pickType) {
                    case TYPE_SCAN:
                        // startTicker resets tickCount, so a retry gets a full 15 polling ticks
                        // before it times out.
                        startTicker();
                        pullSocketStatus();
                        refreshOrderState(true);

                        break;
                    case TYPE_PAY:
                        startTicker();
                        pullSocketStatus();
                        refreshOrderState(true);

                        break;
                }
                break;
        }
    }

    /**
     * Confirming pulls again and refreshes the order without restarting the ticker.
     */
    private void showRetryDialog(String title, String desc) {
        DialogUtil.showConfirmDialog(this, title, desc, null, new DialogUtil.DialogCallback() {

            @Override
            public void onConfirm() {
                pullSocketStatus();
                refreshOrderState(true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Confirming closes the screen. Cancelling does nothing.
     */
    private void showFinishDialog(String title, String desc) {
        DialogUtil.showTipDialog(this, title, desc, "确定", new DialogUtil.DialogCallback() {

            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Both callbacks are empty. The dialog only informs, and the visible retry button is the next
     * step.
     */
    private void showMessageDialog(String title, String desc) {
        DialogUtil.showTipDialog(this, title, desc, "确定", new DialogUtil.DialogCallback() {

            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    // The take-out sound is played only after the first successful pull
    boolean takeOutPending = true;

    /**
     * Any CountFlag posted on the default bus finishes this screen, including the ones it posts
     * itself. greenrobot EventBus calls methods named onEventMainThread on the main thread.
     */
    public void onEventMainThread(CountFlag event) {
        finish();
    }

    /**
     * Guards the status-2 branch of refreshOrderState so it runs once. It is never reset.
     */
    private boolean hasNotified = false;
}
