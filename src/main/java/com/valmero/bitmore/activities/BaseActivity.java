/*
 * A shared base for screens that runs a fixed setup chain as soon as a subclass calls
 * setContentView: subclass config and intent parsing, status bar, title-bar views, back button,
 * then EventBus registration. The same isEvent flag decides registration there and unregistration
 * in onDestroy. While registered, the activity handles TagHolder events on the main thread by
 * showing the tag as an error toast, clearing the stored user and opening LoginActivity in a fresh
 * task. It also offers helpers for the loading dialog, the soft keyboard and plain activity
 * starts.
 */
package com.valmero.bitmore.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.activities.user.LoginActivity;
import com.valmero.bitmore.model.event.TagHolder;
import com.valmero.bitmore.utils.StatusBarUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.LoadingDialog;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Subclasses must set this before calling setContentView, because initData reads it inside
     * that call; onDestroy reads it again to match the registration.
     */
    protected boolean isEvent = true;
    protected int mPage = 1;
    protected int pageSize = 10;
    protected int mPageNum = 1;

    protected TextView backTv;
    protected TextView titleTv;
    protected TextView rightTv;
    protected View titleRLayout;
    protected View statusBarLLayout;
    protected LoadingDialog loadingDialog;


    protected abstract void getIntentData();
    protected abstract void doConfig();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Created before any hook runs, so doConfig, getIntentData and the init methods can all
        // call startLoading or endLoading.
        loadingDialog = new LoadingDialog(this);
        // Order matters: initListener uses backTv, which initUi looks up, so the layout must
        // contain base_back_tv or initListener throws a NullPointerException; overrides of initUi
        // must call super.
        doConfig();
        getIntentData();
        initTitle();
        initUi();
        initListener();
        initData();
    }

    protected void setStateColor(int colorResId) {
        StatusBarUtils.setStatusBarColor(this, statusBarLLayout, colorResId);
    }

    protected void fullScreen() {
        StatusBarUtils.setStatusBarColor(this, statusBarLLayout, R.color.white);
        StatusBarUtils.setFullScreen(this, statusBarLLayout);
    }

    protected void initTitle() {
        //初始化状态栏
        statusBarLLayout = findViewById(R.id.status_bar_layout);
        // Needs statusBarLLayout from the line above; the bar is first painted white and then
        // switched to full screen.
        fullScreen();
    }

    protected void initUi() {
        //初始化头布局
        titleRLayout = findViewById(R.id.base_title_layout);
        backTv = (TextView) findViewById(R.id.base_back_tv);
        titleTv = (TextView) findViewById(R.id.base_title_tv);
        rightTv = (TextView) findViewById(R.id.base_right_tv);
    }

    protected void initListener() {
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    protected void startLoading() {
        loadingDialog.showLoading();
    }

    protected void endLoading() {
        loadingDialog.hideLoading();
    }

    protected void initData() {
        // Registering last means events are delivered only after the views are bound.
        if(isEvent){
            registerEventBus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isEvent){
            unregisterEventBus();
        }
    }

    public void unregisterEventBus() {
        // The isRegistered check makes this harmless when the activity never registered or is
        // unregistered twice.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void registerEventBus() {
        // greenrobot EventBus throws if the same subscriber registers twice, so repeated initData
        // calls are guarded here.
        if(!EventBus.getDefault().isRegistered(this)) {
            Log.e("registerEventBus","registerEventBus");
            EventBus.getDefault().register(this);
        }
    }

    protected void normalIntent(Activity activity, Class aftClass) {
        Intent intent = new Intent(activity, aftClass);
        activity.startActivity(intent);
    }

    protected void showInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
        // hideInput.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    protected void hideInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Every registered activity gets this event, so each one shows the toast and starts
     * LoginActivity.
     */
    public void onEventMainThread(TagHolder event) {
        ToastUtils.show(event.getTag(), ToastUtils.TYPE_ERROR);
        exit();
    }

    public void exit() {
        // Passing null clears the saved user before the login screen opens.
        UserStore.saveUserInfo(null);
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes all activities in the task, so Back cannot return to a
        // logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


}
