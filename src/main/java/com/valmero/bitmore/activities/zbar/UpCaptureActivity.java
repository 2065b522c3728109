/*
 * Camera scanning screen: each non-empty decoded text is sent back to the caller under the "scan"
 * extra with RESULT_OK, and the screen then closes. The processing flag lets only one decode
 * through at a time; paths that clear it also call reScan. The class also holds request chains
 * that work on scanned content: a parking lookup that opens the parking list, and a scan
 * confirmation followed by a current-order lookup that opens one of two pickup screens. A
 * scheduled task posts message 1 to handler every two seconds until orderFound is set. Torch and
 * zoom controls change the camera parameters directly.
 */
package com.valmero.bitmore.activities.zbar;

import android.app.Activity;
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

import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.client.android.camera.ZoomHelper;
import com.google.zxing.Result;
import com.wmore.app.R;
import com.valmero.bitmore.activities.ControlPickUpOutActivity;
import com.valmero.bitmore.activities.ParkingBitListActivity;
import com.valmero.bitmore.activities.PickUpOutActivity;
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
 * 扫描识别Activity
 */
public class UpCaptureActivity extends BaseCaptureActivity {

    private static final String TAG = UpCaptureActivity.class.getSimpleName();
    private SurfaceView previewView;

    private AutoScannerView scannerView;
    protected LoadingDialog loadingHelper;
    private TextView titleView, backView;
    /**
     * Read from the launching intent's "type" extra; 0 when the extra is absent.
     */
    private int type;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * One background thread runs the periodic task; onDestroy shuts it down.
     */
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_capture);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        scannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
        loadingHelper = new LoadingDialog(this);
        titleView = (TextView) findViewById(R.id.base_title_tv);
        backView = (TextView) findViewById(R.id.base_back_tv);

        type = getIntent().getIntExtra("type", 0);

        //状态栏使用深色图标
        View decorView = getWindow().getDecorView();
        // OR-ing keeps the flags already set while adding the light-status-bar flag, which gives
        // dark status icons.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        titleView.setText("扫描二维码");

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpCaptureActivity.this.finish();
            }
        });

        // First run comes after 2 seconds, then every 2 seconds on the executor thread; each run
        // only posts an empty message while orderFound is false.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!orderFound) {
                    handler.sendEmptyMessage(1);
                }
            }
        }, 2, 2, TimeUnit.SECONDS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops further runs, and setting the field to null makes a second call skip this
        // block.
        if (null != executor) {
            executor.shutdown();
            executor = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // cameraManager comes from BaseCaptureActivity and is handed to the scanner overlay on
        // every resume.
        scannerView.setCameraManager(cameraManager);

    }

    @Override
    public SurfaceView getSurfaceView() {
        // Falls back to a fresh view lookup while previewView has not yet been assigned.
        return previewView == null ? (SurfaceView) findViewById(R.id.preview_view) : previewView;
    }

    /**
     * Set only in jumpToOrder, once an order is found; it stops the periodic task from posting.
     */
    private boolean orderFound = false;
    private boolean processing = false;

    @Override
    public void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        Log.i(TAG, "dealDecode ~~~~~ " + rawResult.getText() + " " + barcode + " " + scaleFactor);

        // The beep and vibrate happen before the empty check, so even an empty decode gives
        // feedback.
        playBeepSoundAndVibrate(true, false);
        if (TextUtils.isEmpty(rawResult.getText())) {
            return;
        }
        // Repeated decodes of the same code are dropped while one is being handled. The paths that
        // clear processing also call reScan().
        if (processing) {
            return;
        }
        // processing is set before the result is returned; returnScanResult finishes the activity,
        // so it is not cleared on this path.
        processing = true;
        //返回二维码
        returnScanResult(rawResult.getText());
    }

    /**
     * Treats the content as a URI and sends its "id" query parameter as parking_id; if the
     * parameter is absent, id is null. The three error outcomes and the success path each close
     * the screen.
     */
    private void handleParkingUrl(String content) {
        try {
            Uri uri = Uri.parse(content);
            String id = uri.getQueryParameter("id");
            showLoading();
            UserInfo userInfo = UserStore.getUserInfo();
            Map<String, String> objectMap = new HashMap<>();
            objectMap.put("token", userInfo.getToken());
            objectMap.put("parking_id", id);
            HttpManager.getExistingInstance().postFormData("app/home/parkingdetails", objectMap, new HttpManager.HttpCallback() {
                @Override
                public void onSuccess(String result, String msg) {
                    hideLoading();
                    ParkingLot parkingLot = JsonUtils.fromJson(result, ParkingLot.class);
                    if (parkingLot == null) {
                        ToastUtils.show("识别失败");
                        finish();
                    } else if (parkingLot.isIs_open() == 0) {
                        ToastUtils.show("临停车位已满", ToastUtils.TYPE_ERROR);
                        finish();
                    } else if (parkingLot.isIs_open() == -1) {
                        //不在开放时间段
                        ToastUtils.show("此时段不对外开放", ToastUtils.TYPE_ERROR);
                        finish();
                    } else {
                        // Reusing the launching intent keeps its extras, such as "type", when it
                        // goes on to ParkingBitListActivity.
                        Intent intent = getIntent();
                        intent.setClass(UpCaptureActivity.this, ParkingBitListActivity.class);
                        intent.putExtra("parkingLotBean", parkingLot);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    ToastUtils.show(errorMsg);
                    // processing is cleared and reScan called, but finish() follows, so the screen
                    // still closes.
                    processing = false;
                    reScan();
                    hideLoading();
                    finish();
                }
            });
        } catch (Exception e) {
            // Catches only failures raised while the request is being built; failures of the
            // request itself arrive in onError.
            ToastUtils.show("识别失败");
            processing = false;
            reScan();
            hideLoading();
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The caller receives the raw decoded text; no parsing happens on this path.
     */
    private void returnScanResult(String content) {
        Intent intent = new Intent();
        intent.putExtra("scan", content);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the scanned text as "path" with package "app". On success the body is only checked to
     * parse as a JSON object, and its values are not used before jumpToOrder runs.
     */
    private void confirmScanCode(String content) {
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> map = new HashMap<>();
        map.put("token", userInfo.getToken());
        map.put("path", content);
        map.put("package", "app");
        HttpManager.getExistingInstance().postFormData("app/Zservices/scanCodeConfirmation", map, new HttpManager.HttpCallback() {

            @Override
            public void onSuccess(String result, String msg) {
                try {
                    new JSONObject(result);
                    jumpToOrder();
                } catch (Exception e) {
                    // A body that is not JSON keeps the screen open and re-arms scanning.
                    processing = false;
                    reScan();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Only confirming the dialog clears processing; cancelling leaves it set, so later
                // decodes keep being dropped.
                DialogUtil.showTipDialog(UpCaptureActivity.this,
                        "提示", errorMsg, "确定", new DialogUtil.DialogCallback() {

                            @Override
                            public void onConfirm() {
                                processing = false;
                                reScan();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    /**
     * Fetches the user's current order. A mutex of 1 means the machine is busy, which gives a
     * toast and closes the screen. Any other result sets orderFound and opens PickUpOutActivity
     * when show_type is 1, or ControlPickUpOutActivity otherwise.
     */
    private void jumpToOrder() {
        showLoading();
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> map = new HashMap<>();
        map.put("token", userInfo.getToken());

        HttpManager.getExistingInstance().postFormData("app/orders/current", map, new HttpManager.HttpCallback() {

            @Override
            public void onSuccess(String result, String msg) {
                hideLoading();
                try {
                    OrderBean orderBean = JsonUtils.fromJson(result, OrderBean.class);
                    if (orderBean != null && orderBean.getMutex() == 1) {
                        ToastUtils.show("有机器人正在使用，请稍等！", ToastUtils.TYPE_ERROR);
                        finish();
                    } else {
                        orderFound = true;
                        //跳转
                        if (orderBean != null && orderBean.getShow_type() == 1) {
                            Intent intent = new Intent(UpCaptureActivity.this, PickUpOutActivity.class);
                            intent.putExtra("type", PickUpOutActivity.TYPE_PARKING_OUT);
                            intent.putExtra("order_id", orderBean.getId());
                            startActivity(intent);
                            finish();
                        } else {
                            // A null orderBean also reaches this branch; its getId() call throws,
                            // and the catch below shows the failure toast and closes the screen.
                            Intent intent = new Intent(UpCaptureActivity.this, ControlPickUpOutActivity.class);
                            intent.putExtra("type", ControlPickUpOutActivity.TYPE_SCAN);
                            intent.putExtra("order_id", orderBean.getId());
                            startActivity(intent);
                            finish();
                        }

                    }


                } catch (Exception e) {
                    ToastUtils.show("识别失败");
                    finish();
                }
            }

            @Override
            public void onError(String errorMsg) {
                hideLoading();
                ToastUtils.show(errorMsg, ToastUtils.TYPE_ERROR);
                finish();
            }
        });
    }


    protected void showLoading() {
        loadingHelper.showLoading();
    }

    protected void hideLoading() {
        loadingHelper.hideLoading();
    }

    /**
     * The view's selected state tracks the torch and flips whatever setFlashLight returns, so it
     * can differ from the real flash mode on devices without torch support.
     */
    public void light(View view) {
        if (view.isSelected()) {
            //关闭闪光灯
            setFlashLight(false);
            view.setSelected(false);
        } else {
            //打开闪光灯
            setFlashLight(true);
            view.setSelected(true);
        }

    }

    /**
     * Each call adds 0.2 to zoom through zoomIn.
     */
    public void add(View view) {
        zoomIn();
    }

    /**
     * Each tap raises zoom by 0.2 from 1, so the first tap gives 1.2 and the second 1.4. The value
     * is raised before applying, so it stays raised even if applying throws. A null result from
     * ZoomHelper.setZoom leaves the camera parameters unchanged.
     */
    private void zoomIn() {
        try {
            zoom += 0.2;
            Camera.Parameters parameters = cameraManager.getCamera().getParameters();
            parameters = ZoomHelper.setZoom(parameters, zoom);
            if (parameters != null) {
                cameraManager.getCamera().setParameters(parameters);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Starts at 1 and is only ever increased; it is not reset or capped in this class.
     */
    double zoom = 1;

    /**
     * 设置闪光灯
     *
     * @param open true:打开 false:关闭
     * @return 是否成功
     */
    public boolean setFlashLight(boolean open) {
        // Returns false when there is no camera, no parameters or no flash-mode list. Returns true
        // without changes when the flash is already in the requested mode, and true after
        // switching it when the device lists that mode.
        LogUtil.log(TAG, "-->setFlashLight(" + open + ")");
        /* 打开或关闭手电筒模式 */
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return false;
        }

        // 检查设备是否支持开关灯功能
        List<String> flashModes = parameters.getSupportedFlashModes();
        // A null or empty list means the device offers no flash control.
        if (flashModes == null || flashModes.size() == 0) {
            return false;
        }
        String flashMode = parameters.getFlashMode();
        LogUtil.log(TAG, "闪光灯模式 getFlashMode() = " + flashMode);

        if (open) {
            LogUtil.log(TAG, "进行 open 操作");

            // 如果本身是TORCH模式
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                LogUtil.info(TAG, "flashMode 已经处于 TORCH（手电筒）模式");
                return true;
            }

            // Torch mode is set only if the device lists it; otherwise the flash stays as it was
            // and false is returned.
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                LogUtil.log(TAG, "设置为 TORCH（手电筒）模式");
                return true;
            } else {
                LogUtil.log(TAG, "flashModes不包含FLASH_MODE_TORCH");
                return false;
            }

        } else {
            LogUtil.log(TAG, "进行 close 操作");

            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                LogUtil.log(TAG, "flashMode 已经处于 OFF（关闭）模式");
                return true;
            }

            // OFF is applied only when the device lists it among its supported modes.
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                LogUtil.log(TAG, "设置为 OFF（关闭）模式");
                return true;
            } else {
                LogUtil.log(TAG, "flashModes不包含FLASH_MODE_OFF");
                return false;
            }
        }
    }
}
