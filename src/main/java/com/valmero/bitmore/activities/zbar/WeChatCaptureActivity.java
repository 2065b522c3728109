/*
 * Runs a camera QR scanning screen on top of ZXing's BaseCaptureActivity, with a torch toggle and
 * a zoom that steps up every two seconds. A decoded text is routed by content: text containing
 * "parking" is read as a URI and leads either to annual-fee payment or, after a parking-lot
 * lookup, to the parking-space list. Any other text is posted to the server as an order code, and
 * on success the current order is fetched to choose the pick-up screen. The decoding flag lets
 * only one result through at a time, and the navigating flag stops the timed zoom once an order
 * screen is opened.
 */
package com.valmero.bitmore.activities.zbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.client.android.camera.ZoomHelper;
import com.wmore.app.R;
import com.valmero.bitmore.activities.ControlPickUpOutActivity;
import com.valmero.bitmore.activities.ParkingBitListActivity;
import com.valmero.bitmore.activities.PickUpOutActivity;
import com.valmero.bitmore.activities.user.PayParkingActivity;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.http.LoadingDialog;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 类似微信扫一扫的二维码扫描界面，支持闪光灯及定时放大
 */
public class WeChatCaptureActivity extends BaseCaptureActivity {
    private final static String TAG = WeChatCaptureActivity.class.getSimpleName();
    /**
     * Built with the default constructor on the thread that creates the activity, so zoom requests
     * posted from the scheduler thread run zoomIn on that thread, which can touch the camera;
     * message 1 is the only one handled.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                zoomIn();
            }
        }
    };
    /**
     * Single worker thread that drives the periodic zoom; it is shut down and cleared in
     * onDestroy.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private TextView titleView;
    private TextView backView;
    protected LoadingDialog loadingDialog;
    private SurfaceView previewView;
    private int captureType;
    private AutoScannerView scannerView;
    /**
     * Set true only just before an order screen is launched; once true, the timer stops posting
     * zoom messages.
     */
    private boolean navigating = false;
    /**
     * Guards dealDecode so later decode callbacks are ignored while a request is in flight;
     * failure paths reset it together with reScan so scanning can resume.
     */
    private boolean decoding = false;
    /**
     * Camera zoom factor passed to ZoomHelper.setZoom. It starts at 1 and grows by 0.2 per zoom
     * step from the timer or the add button, since both share it: after three timer ticks (6 s) it
     * is 1.6.
     */
    double zoomLevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_capture);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        scannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
        loadingDialog = new LoadingDialog(this);
        titleView = (TextView) findViewById(R.id.base_title_tv);
        backView = (TextView) findViewById(R.id.base_back_tv);
        captureType = getIntent().getIntExtra("type", 0);
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // Adds the light-status-bar flag to the existing flags rather than replacing them, so the
        // status bar icons are drawn dark.
        uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        titleView.setText("扫描二维码");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 每 2 秒自动放大一次，直到跳转
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {

                if (!navigating) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, 2, 2, TimeUnit.SECONDS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != scheduler) {
            // shutdown stops later ticks. Setting the field to null keeps a second call from
            // touching the executor again.
            scheduler.shutdown();
            scheduler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the base class's cameraManager to the scanner overlay on every resume, so the
        // overlay uses the manager that is current after the activity comes back.
        scannerView.setCameraManager(cameraManager);
    }

    @Override
    public SurfaceView getSurfaceView() {

        // Falls back to a fresh lookup when previewView has not been assigned yet, for example if
        // the base class asks for the surface before onCreate stores it.
        if (previewView == null) {
            return (SurfaceView) findViewById(R.id.preview_view);
        }

        return previewView;
    }

    @Override
    public void dealDecode(final Result rawResult, Bitmap barcode, float scaleFactor) {
        Log.i(TAG, "dealDecode ~~~~~ " + rawResult.getText() + " " + barcode + " "
                + scaleFactor);
        // The beep and vibration fire on every decode callback, including ones that the decoding
        // guard then ignores.
        playBeepSoundAndVibrate(true, false);
        // Empty text is dropped, and the text is routed only while no other result is being
        // handled. Setting decoding first blocks re-entry until a failure path clears it.
        if (!TextUtils.isEmpty(rawResult.getText()) && !decoding) {
            decoding = true;
            if (rawResult.getText().contains("parking")) {
                handleParkingQr(rawResult.getText());
            } else {
                handleOrderCode(rawResult.getText());
            }
        }

    }

    private void handleParkingQr(String content) {
        try {
            // The whole branch sits inside the try: a missing or non-numeric id makes
            // Integer.valueOf throw, which lands in the catch, shows the failure toast and closes
            // the screen.
            Uri uri = Uri.parse(content);
            String id = uri.getQueryParameter("id");
            // A URI whose query has type=annualFee and id=12 skips the network and opens payment
            // with parking_id 12. Any other type value goes to the parking-lot lookup.
            if ("annualFee".equals(uri.getQueryParameter("type"))) {
                OrderBean bean = new OrderBean();
                bean.setParking_id(Integer.valueOf(id));
                Intent it = new Intent(this, PayParkingActivity.class);
                it.putExtra("bean", bean);
                startActivity(it);
                finish();
            } else {
                showLoading();
                final UserInfo info = UserStore.getUserInfo();
                Map<String, String> params = new HashMap<>();
                params.put("token", info.getToken());
                params.put("parking_id", id);
                HttpManager.getExistingInstance().postFormData("app/home/parkingdetails", params, new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String result, String result_str) {
                        hideLoading();
                        // is_open drives the outcome: 0 means temporary spaces are full, -1 means
                        // the lot is closed at this time, and any other value opens the space
                        // list. A null parse result shows the failure toast.
                        ParkingLot bean = JsonUtils.fromJson(result, ParkingLot.class);
                        if (bean == null) {
                            ToastUtils.show("识别失败");
                            finish();
                        } else if (bean.isIs_open() == 0) {
                            ToastUtils.show("临停车位已满", ToastUtils.TYPE_ERROR);
                            finish();
                        } else if (bean.isIs_open() == -1) {
                            ToastUtils.show("此时段不对外开放", ToastUtils.TYPE_ERROR);
                            finish();
                        } else {
                            // Reuses this activity's own intent with a new target class, so the
                            // extras this screen was started with, such as "type", reach
                            // ParkingBitListActivity together with the lot.
                            Intent it = getIntent();
                            it.setClass(WeChatCaptureActivity.this, ParkingBitListActivity.class);
                            it.putExtra("parkingLotBean", bean);
                            startActivity(it);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String msg) {

                        ToastUtils.show(msg);
                        // The scan state is reset before the screen closes, so decoding and reScan
                        // only matter while the activity is still on screen.
                        decoding = false;
                        reScan();
                        hideLoading();
                        finish();
                    }
                });
            }

        } catch (Exception e) {
            ToastUtils.show("识别失败");
            decoding = false;
            reScan();
            hideLoading();
            e.printStackTrace();
            finish();
        }

    }

    private void handleOrderCode(String content) {
        final UserInfo info = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", info.getToken());
        // Sends the raw scanned text as "path" with package "app". The server decides whether the
        // code is valid.
        params.put("path", content);
        params.put("package", "app");
        HttpManager.getExistingInstance().postFormData("app/services/code", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String result_str) {

                try {
                    // Success here means only that the body parses as a JSON object; its fields
                    // are not read. A body that does not parse resets the guard and rescans, so
                    // the user stays on this screen instead of leaving.
                    new JSONObject(result);
                    openCurrentOrder();
                } catch (Exception e) {
                    decoding = false;
                    reScan();
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {

                // A server error closes the scanner without resetting decoding.
                ToastUtils.show(msg, ToastUtils.TYPE_ERROR);
                finish();
            }
        });
    }

    private void confirmScanCode(String content) {
        final UserInfo info = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", info.getToken());
        params.put("path", content);
        params.put("package", "app");
        // Same request shape as handleOrderCode but a different endpoint. On error it shows a
        // dialog and resumes scanning only after the user confirms, rather than closing.
        HttpManager.getExistingInstance().postFormData("app/Zservices/scanCodeConfirmation", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String result_str) {

                try {
                    new JSONObject(result);
                    openCurrentOrder();
                } catch (Exception e) {
                    decoding = false;
                    reScan();
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                DialogUtil.showTipDialog(WeChatCaptureActivity.this, "提示", msg, "确定", new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        decoding = false;
                        reScan();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    private void openCurrentOrder() {
        // The loading dialog stays up until either callback hides it.
        showLoading();
        final UserInfo info = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", info.getToken());
        HttpManager.getExistingInstance().postFormData("app/orders/current", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String result_str) {

                hideLoading();
                try {
                    OrderBean bean = JsonUtils.fromJson(result, OrderBean.class);
                    // A mutex of 1 means the order is busy, so the user is told to wait and the
                    // screen closes. Otherwise navigating is set, which stops the zoom timer
                    // before the next screen opens.
                    if (bean != null && bean.getMutex() == 1) {
                        ToastUtils.show("有机器人正在使用，请稍等！", ToastUtils.TYPE_ERROR);
                        finish();
                    } else {
                        navigating = true;
                        // show_type 1 opens the parking-out pick-up screen. Any other value opens
                        // the control pick-up screen in scan mode, and both receive the order id.
                        if (bean != null && bean.getShow_type() == 1) {
                            Intent it = new Intent(WeChatCaptureActivity.this, PickUpOutActivity.class);
                            it.putExtra("type", PickUpOutActivity.TYPE_PARKING_OUT);
                            it.putExtra("order_id", bean.getId());
                            startActivity(it);
                            finish();
                        } else {
                            Intent it = new Intent(WeChatCaptureActivity.this, ControlPickUpOutActivity.class);
                            it.putExtra("type", ControlPickUpOutActivity.TYPE_SCAN);
                            it.putExtra("order_id", bean.getId());
                            startActivity(it);
                            finish();
                        }
                    }

                } catch (Exception e) {
                    // Any exception while parsing or routing the order ends here with the generic
                    // failure toast.
                    ToastUtils.show("识别失败");
                    finish();
                }

            }

            @Override
            public void onError(String msg) {
                hideLoading();
                ToastUtils.show(msg, ToastUtils.TYPE_ERROR);
                finish();
            }
        });
    }

    protected void showLoading() {
        loadingDialog.showLoading();
    }

    protected void hideLoading() {
        loadingDialog.hideLoading();
    }

    public void light(View v) {
        // The view's selected state tracks the requested torch state and is flipped whatever
        // setFlashLight returns.
        if (v.isSelected()) {
            setFlashLight(false);
            v.setSelected(false);
        } else {
            setFlashLight(true);
            v.setSelected(true);
        }
    }

    /**
     * Manual zoom step; it shares zoomLevel with the timer, so each press also raises the level
     * the next tick starts from.
     */
    public void add(View v) {
        zoomIn();
    }

    private void zoomIn() {
        try {
            zoomLevel = zoomLevel + 0.2;
            // When ZoomHelper returns null, nothing is applied and the camera keeps its current
            // zoom. Any exception is swallowed, so a failed zoom step never stops the timer-driven
            // calls.
            Camera.Parameters p = ZoomHelper.setZoom(cameraManager.getCamera().getParameters(), zoomLevel);
            if (p != null) {
                cameraManager.getCamera().setParameters(p);
            }
        } catch (Exception e) {

        }
    }

    /**
     * @return 返回 是否成功打开（关闭）
     * 设置手电筒开关 仅仅能是使用 FLASH_MODE_TORCH
     */
    public boolean setFlashLight(boolean open) {
        LogUtil.log(TAG, "-->setFlashLight(" + open + ")");
        // Returns false without changing anything when there is no camera, no parameters, or no
        // supported flash modes.
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return false;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || flashModes.size() == 0) {
            return false;
        }

        String flashMode = parameters.getFlashMode();
        LogUtil.log(TAG, "闪光灯模式 getFlashMode() = " + flashMode);
        if (open) {
            LogUtil.log(TAG, "进行 open 操作");
            // If the camera is already in torch mode, the method reports success without writing
            // the parameters again. Torch is the only mode used for "on".
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                LogUtil.info(TAG, "flashMode 已经处于 TORCH（手电筒） 模式");
                return true;
            }
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                LogUtil.log(TAG, "设置为 TORCH（手电筒） 模式");
                return true;
            } else {
                LogUtil.log(TAG, "flashModes不包含FLASH_MODE_TORCH");
                return false;
            }
        } else {
            LogUtil.log(TAG, "进行 close 操作");
            // Closing mirrors opening: an already-off flash returns true, and OFF is applied only
            // if the camera lists it as supported.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                LogUtil.log(TAG, "flashMode 已经处于 OFF（关闭） 模式");
                return true;
            }
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                LogUtil.log(TAG, "设置为 OFF（关闭） 模式");
                return true;
            } else {
                LogUtil.log(TAG, "flashModes不包含FLASH_MODE_OFF");
                return false;
            }
        }
    }


}
