/*
 * Hosts the app's main screen with bottom tabs: a RadioGroup picks one of five fragments, and
 * switchTab creates each fragment on first use, then shows or hides them inside one container
 * within a single transaction. onCheckedChanged routes each tab choice, but it guards the pick-up
 * tab with orderBean. loadCurrentOrder refreshes orderBean from the server on every resume, and
 * each FlaggedItem event overwrites it. EventBus events from other screens drive tab changes and
 * dialogs, and the skipTabSwitch flag briefly blocks the pick-up switch. At creation the activity
 * also checks for an app update, and onRequestPermissionsResult handles request code 1001, which
 * can start the download once storage is granted.
 */
package com.valmero.bitmore.activities.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.c.alert.AlertDialogBuilder;
import com.wmore.app.R;
import com.valmero.bitmore.MyApp;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.activities.ParkingListActivity;
import com.valmero.bitmore.activities.car.AddCarFirstActivity;
import com.valmero.bitmore.model.AppUpdate;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.model.event.EmptyMarker;
import com.valmero.bitmore.model.event.FlaggedItem;
import com.valmero.bitmore.model.event.TextHolder;
import com.valmero.bitmore.model.order.OrderBean;
import com.valmero.bitmore.fragments.main.HomeFragment;
import com.valmero.bitmore.fragments.main.MineFragment;
import com.valmero.bitmore.fragments.main.ParkingFragment;
import com.valmero.bitmore.fragments.main.PickUpFragment;
import com.valmero.bitmore.fragments.main.PickUpNewFragment;
import com.valmero.bitmore.utils.ApkUpdater;
import com.valmero.bitmore.utils.AppVersionUtil;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.MapNavUtil;
import com.valmero.bitmore.utils.PermissionUtil;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.json.PrefsHelper;
import com.valmero.bitmore.widget.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "MainActivity";

    // 底部标签常量
    private static final int TAB_HOME = 0;
    /**
     * These indices, with TAB_HOME above, are the keys switchTab uses. They differ from the
     * RadioButton view ids that onCheckedChanged receives, and switchTab maps each index back to
     * its button id in currentTabId.
     */
    private static final int TAB_PARKING = 1;
    private static final int TAB_PICK_UP = 2;
    private static final int TAB_CAR = 3;
    private static final int TAB_MINE = 4;

    // 各个标签页Fragment
    private FragmentManager fragmentManager;
    /**
     * Each fragment stays null until its tab is first chosen. A non-null field means the fragment
     * was added to main_flayout, and hideAllFragments relies on that. TAB_PICK_UP uses
     * pickUpFragment, while TAB_CAR uses pickUpNewFragment.
     */
    private HomeFragment homeFragment;
    private ParkingFragment parkingFragment;
    private PickUpNewFragment pickUpNewFragment;
    private MineFragment mineFragment;
    private PickUpFragment pickUpFragment;

    // 底部标签组件
    private RadioGroup tabGroup;
    RadioButton carRadioButton;
    /**
     * Holds the view id of the shown tab's button, not a TAB_ index, so a refused pick-up choice
     * can re-check the previous button. It is 0 until switchTab first runs.
     */
    private int currentTabId = 0;

    // 订单和事件公共变量
    private boolean skipTabSwitch = false;
    /**
     * Created with no arguments, so it binds to the looper of the thread that builds the activity,
     * the main thread. It clears skipTabSwitch (declared above) 100 ms after an event handler sets
     * it. While skipTabSwitch is true, the pick-up branch of onCheckedChanged does nothing.
     */
    private Handler handler = new Handler();
    /**
     * The current order that gates the pick-up tab. loadCurrentOrder's callback writes it, setting
     * null on error or parse failure, and so does every FlaggedItem event, so the last writer
     * wins.
     */
    OrderBean orderBean;
    /**
     * Kept from checkAppUpdate so that onRequestPermissionsResult can still read the URL and build
     * number after the storage grant comes back.
     */
    AppUpdate appUpdate;

    private static final String PACKAGE_PREFIX = "package:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        UserInfo userInfo = UserStore.getUserInfo();
        LogUtil.log("userInfo->", userInfo.toString());
        // When getIs_reg() returns 1, AddCarFirstActivity is passed to normalIntent. The rest of
        // onCreate still runs either way.
        if (userInfo.getIs_reg() == 1) {
            normalIntent(this, AddCarFirstActivity.class);
        }
        // The version check starts on every creation, so a recreated activity asks the server
        // again.
        checkAppUpdate();

        List<String> mPermissionList = new ArrayList<>();
        mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        // Uses request code 1002, which onRequestPermissionsResult does not handle, since it only
        // acts on 1001. The line number is read only when checkPermissions reports the permission
        // as already granted.
        boolean granted = PermissionUtil.checkPermissions(this,
                mPermissionList, 1002);
        if (granted) {
            TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String phone = phoneMgr.getLine1Number();
            Log.e("", String.valueOf(phone));

        }
    }

    @Override
    protected void initUi() {
        tabGroup = (RadioGroup) findViewById(R.id.main_rgroup);
        carRadioButton = (RadioButton) findViewById(R.id.main_car_rbtn);

        // 获取Fragment管理器
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initListener() {
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    protected void doConfig() {
        // Sets the isEvent flag inherited from BaseActivity. The onEventMainThread methods below
        // receive greenrobot EventBus events on the main thread only while this activity is
        // registered.
        isEvent = true;
    }

    @Override
    protected void getIntentData() { }

    @Override
    protected void initData() {
        super.initData();
        // Shows the home tab by index instead of checking its button, so onCheckedChanged does not
        // run for this first display.
        switchTab(TAB_HOME);
    }

    /**
     * 切换标签页
     */
    private void switchTab(int index) {
        // One transaction hides every existing fragment and then adds or shows the chosen one.
        // After the commit, only that fragment is visible for a valid index, and an unknown index
        // leaves all hidden.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 先隐藏所有Fragment
        hideAllFragments(transaction);

        // 根据选中的标签页索引，显示对应的Fragment
        switch (index) {
            case TAB_HOME:

                // The inherited status bar layout is visible on every tab except TAB_MINE, which
                // sets it GONE.
                statusBarLLayout.setVisibility(View.VISIBLE);
                currentTabId = R.id.main_home_rbtn;
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    // The first visit adds the new fragment to main_flayout. Later visits only
                    // show it, so its view and state survive tab switches.
                    transaction.add(R.id.main_flayout, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;

            case TAB_PARKING:

                statusBarLLayout.setVisibility(View.VISIBLE);
                currentTabId = R.id.main_parking_rbtn;
                if (parkingFragment == null) {
                    parkingFragment = new ParkingFragment();
                    transaction.add(R.id.main_flayout, parkingFragment);
                } else {
                    transaction.show(parkingFragment);
                }
                break;

            case TAB_PICK_UP:

                statusBarLLayout.setVisibility(View.VISIBLE);
                currentTabId = R.id.main_pick_up_rbtn;
                if (pickUpFragment == null) {
                    pickUpFragment = new PickUpFragment();
                    transaction.add(R.id.main_flayout, pickUpFragment);
                } else {
                    transaction.show(pickUpFragment);
                }
                break;

            case TAB_CAR:

                statusBarLLayout.setVisibility(View.VISIBLE);
                currentTabId = R.id.main_car_rbtn;
                if (pickUpNewFragment == null) {
                    pickUpNewFragment = new PickUpNewFragment();
                    transaction.add(R.id.main_flayout, pickUpNewFragment);
                } else {
                    transaction.show(pickUpNewFragment);
                }
                break;

            case TAB_MINE:

                statusBarLLayout.setVisibility(View.GONE);
                currentTabId = R.id.main_mine_rbtn;
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.main_flayout, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                break;
        }

        // commitAllowingStateLoss lets a switch run even after the activity's state was saved, for
        // example from an event handler. If the activity is later restored, that change can be
        // lost.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden. Null ones were never added and are skipped.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (parkingFragment != null) {
            transaction.hide(parkingFragment);
        }
        if (pickUpFragment != null) {
            transaction.hide(pickUpFragment);
        }
        if (pickUpNewFragment != null) {
            transaction.hide(pickUpNewFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The RadioGroup calls this whenever a button becomes checked, including the programmatic
        // tabGroup.check calls made elsewhere in this class.
        switch (checkedId) {
            case R.id.main_home_rbtn:
                Log.e("MainTabEvent","bbbbbbbbbbbbbbbbbbbbbb");
                switchTab(TAB_HOME);
                break;

            case R.id.main_parking_rbtn:
                switchTab(TAB_PARKING);
                break;

            case R.id.main_pick_up_rbtn:

                // With no current order, the pick-up tab is refused. A toast appears, the
                // previously shown tab's button is checked again (which re-enters this method for
                // that tab), and ParkingListActivity is passed to normalIntent.
                if(orderBean==null){
                    ToastUtils.show(
                            "请先停车,后取车!",
                            ToastUtils.TYPE_ERROR);
                    tabGroup.check(this.currentTabId);
                    normalIntent(this, ParkingListActivity.class);
                }else{
                    // Traced cases: order_status 8 is refused and opens the parking list, and so
                    // is type 2 with order_status 0. Any other order with status below 2, for
                    // example 1, is refused without opening the list. Status 2 or above reaches
                    // the switch.
                    if(orderBean.getOrder_status()==8||(orderBean.getType()==2&&orderBean.getOrder_status()==0)){
                        ToastUtils.show(
                                "请先停车,后取车!",
                                ToastUtils.TYPE_ERROR);
                        tabGroup.check(this.currentTabId);
                        normalIntent(this, ParkingListActivity.class);

                    }else{
                        Log.e("orderBean->1", orderBean.toString());
                        if(orderBean.getOrder_status()<2){
                            Log.e("orderBean->2", orderBean.toString());
                            ToastUtils.show(
                                    "请先停车,后取车!",
                                    ToastUtils.TYPE_ERROR);
                            tabGroup.check(this.currentTabId);
                        }else{
                            Log.e("orderBean->3", orderBean.toString());
                            // While skipTabSwitch is true, the pick-up button stays checked but no
                            // EmptyMarker is posted and the shown fragment does not change.
                            // Otherwise the EmptyMarker is posted before the switch.
                            if (!skipTabSwitch) {
                                Log.e("MainTabEvent","aaaaaaaaaaaaaaaaaaaaaaaaa");
                                EventBus.getDefault().post(new EmptyMarker());
                                switchTab(TAB_PICK_UP);
                            }
                        }
                    }
                }

                break;

            case R.id.main_car_rbtn:
                switchTab(TAB_CAR);
                break;

            case R.id.main_mine_rbtn:
                switchTab(TAB_MINE);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showLocationDialog() {

        boolean permission = PrefsHelper.getInstance().getBoolean("Permission", false);
        if (permission) {
            return;
        }

        new AlertDialogBuilder(MainActivity.this)
                .setStyle(AlertDialogBuilder.Style.NORMAL)
                .setTitle("")
                .setMessage("应用需要获取定位权限，获取当前位置信息，为您推荐最近的停车场。")
                .setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsHelper.getInstance().put("Permission", true).commit();
                    }
                })
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefsHelper.getInstance().put("Permission", true).commit();
                        List<String> mPermissionList = new ArrayList<>();
                        mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        PermissionUtil.checkPermissions(MainActivity.this,
                                mPermissionList, 1001);
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        // Refreshes orderBean each time the screen returns to the front, so the pick-up guard
        // follows the server's current order.
        super.onResume();
        loadCurrentOrder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 监听计数标志
    public void onEventMainThread(CountFlag countFlag) {
        // An active flag first shows the booking dialog, and getCount then picks the action. 0
        // checks home, 1 opens the parking list, 2 checks pick-up, which still goes through the
        // order guard, and 3 checks the car tab. Any other count only resets skipTabSwitch.
        if (countFlag.isActive()) {
            showBookingSuccessDialog();
        }
        // Resetting here first means a suppression left from an earlier event cannot block case
        // 2's pick-up check.
        this.skipTabSwitch = false;

        Log.e("MainTabEvent", countFlag.getCount() + "");
        switch (countFlag.getCount()) {
            case 0:
                // The flag is raised before home is checked and cleared 100 ms later. Any pick-up
                // check within that window keeps its button checked without switching fragments.
                skipTabSwitch = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skipTabSwitch = false;
                    }
                }, 100);
                tabGroup.check(R.id.main_home_rbtn);
                break;

            case 1:
                normalIntent(this, ParkingListActivity.class);
                break;

            case 2:
                tabGroup.check(R.id.main_pick_up_rbtn);
                break;

            case 3:
                tabGroup.check(R.id.main_car_rbtn);
                break;
        }
    }

    public void onEventMainThread(FlaggedItem flaggedItem) {
        // A selected item with no order sends the user back to the home tab with the same short
        // suppression window and an error toast.
        if (flaggedItem.isSelected() && flaggedItem.getOrder() == null) {
            skipTabSwitch = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipTabSwitch = false;
                }
            }, 100);
            tabGroup.check(R.id.main_home_rbtn);
            ToastUtils.show(
                    "请先停车,后取车!",
                    ToastUtils.TYPE_ERROR);
        }
        // Runs for every FlaggedItem, so an event with a null order clears orderBean until the
        // next loadCurrentOrder or FlaggedItem sets it again.
        orderBean = flaggedItem.getOrder();
    }
    public void onEventMainThread(TextHolder textHolder) {
        // Shows the event's text in a normal-style dialog. The positive button has an empty label
        // and an empty click listener.
        new AlertDialogBuilder(MainActivity.this)
                .setStyle(AlertDialogBuilder.Style.NORMAL)
                .setTitle("")
                .setMessage(textHolder.getText())
                .setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * 获取当前订单
     */
    private void loadCurrentOrder() {
        // Posts the stored user's token to app/orders/current. A parse exception or the error
        // callback sets orderBean to null, so after a failed request the pick-up tab is refused
        // until a later success or FlaggedItem.
        UserInfo userInfo = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", userInfo.getToken());
        HttpManager.getExistingInstance().postFormData("app/orders/current", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String json, String msg) {
                        try {
                            orderBean = JsonUtils.fromJson(json, OrderBean.class);
                        } catch (Exception e) {
                            orderBean = null;
                        }
                    }
                    @Override
                    public void onError(String errorMsg) {
                        orderBean = null;
                    }
                });
    }

    private void showBookingSuccessDialog() {
        // Only confirming leads on to the navigation chooser. Cancelling does nothing further.
        DialogUtil.showConfirmDialog(MainActivity.this,
                "",
                "预定成功，请25分钟之内停车。",
                "",
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        showNavChooser();
                    }
                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void showNavChooser() {
        // The two item labels are empty strings. Position 0 calls MapNavUtil.openAmap, position 1
        // calls openBaiduMap, and any other position is ignored.
        String[] items =new String[]{"",""};

        new AlertDialogBuilder(this)
                .setStyle(AlertDialogBuilder.Style.BOTTOM)
                .addItems(items)
                .setOnItemClickListener(new AlertDialogBuilder.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position){
                            case 0:
                                MapNavUtil.openAmap(MainActivity.this);
                                break;
                            case 1:
                                MapNavUtil.openBaiduMap(MainActivity.this);
                                break;
                        }
                    }
                })
                .show();
    }

    private void checkAppUpdate() {
        // Posts app=1 to app/common/version. An update is offered only when the server's build_in
        // is greater than the local version code: build 12 against local 11 is offered, while 11
        // against 11 is not.
        LogUtil.log("updateAppBean->", "updateAppBean");
        Map<String, String> params = new HashMap<>();
        params.put("app", "1");
        HttpManager.getExistingInstance().postFormData("app/common/version", params,
                new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String json, String msg) {
                        // fromJson may yield null, and the next condition checks for that before
                        // any field is read.
                        appUpdate = JsonUtils.fromJson(json, AppUpdate.class);
                        LogUtil.log("updateAppBean->", String.valueOf(appUpdate));
                        if (appUpdate != null && appUpdate.getBuild_in() > AppVersionUtil.getVersionCode()) {//有新版本
                            // force_update equal to 1 uses showTipDialog, and any other value uses
                            // showConfirmDialog. Both confirm handlers do the same thing.
                            if (appUpdate.getForce_update() == 1) {
                                DialogUtil.showTipDialog(MainActivity.this,
                                        "",
                                        appUpdate.getUpdate_msg(),
                                        "",
                                        new DialogUtil.DialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                                List<String> mPermissionList = new ArrayList<>();
                                                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

                                                // Asks for both storage permissions under code 1001.
                                                // If both are already granted, the download starts
                                                // at once. Otherwise it waits for
                                                // onRequestPermissionsResult, which reads the saved
                                                // appUpdate.
                                                boolean granted = PermissionUtil.checkPermissions(MainActivity.this,
                                                        mPermissionList, 1001);
                                                if (granted) {
                                                    ApkUpdater.update(MainActivity.this, appUpdate.getUrl());
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            } else {
                                DialogUtil.showConfirmDialog(MainActivity.this,
                                        "",
                                        appUpdate.getUpdate_msg(),
                                        "",
                                        new DialogUtil.DialogCallback() {
                                            @Override
                                            public void onConfirm() {
                                                List<String> mPermissionList = new ArrayList<>();
                                                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                                mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

                                                boolean granted = PermissionUtil.checkPermissions(MainActivity.this,
                                                        mPermissionList, 1001);
                                                if (granted) {
                                                    ApkUpdater.update(MainActivity.this, appUpdate.getUrl());
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                            }
                                        });
                            }

                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LogUtil.log("errorMsg->", errorMsg);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled. It is shared by the storage request from the update
        // dialogs and the location request.
        if (requestCode == 1001) {
            // Android returns an empty grantResults array when the permission interaction is
            // cancelled. That case is treated as a denial.
            if (grantResults.length == 0) {
                //如果拒绝关闭要执行的方法
                showPermissionDeniedDialog();
                return;
            }

            // A single denial among several stops everything, for example write granted and read
            // denied. The denial dialog is shown and no download starts.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    //如果拒绝关闭要执行的方法
                    showPermissionDeniedDialog();
                    return;
                }
            }
            // Location asks with the same code: only the storage the update dialog asks for starts it.
            if (Arrays.asList(permissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && appUpdate != null && StringUtils.isNotEmpty(appUpdate.getUrl()) && appUpdate.getBuild_in() > AppVersionUtil.getVersionCode()) {
                // The non-empty URL and the newer build are checked again here, so the download
                // starts only for a usable update that is still newer than the installed build.
                ApkUpdater.update(MainActivity.this, appUpdate.getUrl());
            }
        }
    }
    public void showPermissionDeniedDialog() {
        // The dialog cannot be cancelled by back or outside touch, so the user must pick a button.
        // Negative only dismisses it, and positive opens this app's settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_permission_title));
        // The message is built from the app_name resource twice, read through MyApp.instance
        // rather than this activity.
        builder.setMessage(MyApp.instance.getResources().getString(R.string.app_name) +
                "不能获取设备存储或位置信息的权限，不能正常运行，请设置权限后使用。设置路径：系统设置->" +
                MyApp.instance.getResources().getString(R.string.app_name) + "");
        builder.setCancelable(false);
        builder.setNegativeButton(
                getResources().getString(R.string.dialog_permission_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setPositiveButton(
                getResources().getString(R.string.dialog_permission_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //启动权限设置界面
                        openAppSettings();
                    }
                });
        builder.show();
    }

    //启动权限设置界面
    private void openAppSettings() {
        // Combines PACKAGE_PREFIX with this package name into a package: URI, which tells
        // ACTION_APPLICATION_DETAILS_SETTINGS to open this app's details page, where permissions
        // can be changed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse(PACKAGE_PREFIX + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
