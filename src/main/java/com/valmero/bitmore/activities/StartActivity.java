/*
 * Splash screen that asks for agreement to the service terms, then moves to the login screen after
 * a short countdown. onResume reads the stored "agree" flag and either starts the countdown or
 * shows the agreement dialog. Accepting stores the flag and starts the countdown; declining closes
 * the screen. A one-thread scheduler decrements countdown each second and posts message 1 to
 * countdownHandler, which updates the label on the main thread and calls goToLogin at 0.
 */
package com.valmero.bitmore.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.MyWebViewActivity;
import com.valmero.bitmore.activities.user.LoginActivity;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.json.PrefsHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StartActivity extends BaseActivity {


    private TextView timeTv;

    private boolean loaded = false;


    //倒计时
    private Handler countdownHandler = new Handler() {
        // Created with the activity on the main thread, so this Handler runs there and may touch
        // timeTv.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With the starting value of 1, the first tick one second in shows "跳转0s" and
            // navigates; later ticks go below zero and change nothing.
            if (msg.what == 1) {
                if (countdown >= 0) {
                    timeTv.setText("跳转" + countdown + "s");
                }

                if (countdown == 0) {
                    goToLogin();
                }
            }
        }
    };

    //倒计时
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Set by the first goToLogin call, so the button and the countdown can't both open
     * LoginActivity.
     */
    private boolean navigated = false;  //是否跳转

    private int countdown = 1;  //倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }

    /**
     * Goes to login at once; navigated keeps the countdown's later call from opening it again.
     */
    public void next(View view) {
        goToLogin();

    }

    private void goToLogin() {
        LogUtil.log("next->", "next");
        if (!navigated) {
            navigated = true;
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
            // Finishing removes the splash from the back stack.
            finish();
        }
    }

    @Override
    protected void initUi() {
        timeTv = findViewById(R.id.time_tv);
    }


    private void startCountdown() {
        LogUtil.log("setData->", "serData");
        // onDestroy sets scheduler to null, so this does nothing once the activity is destroyed;
        // loaded keeps a later onResume from adding a second countdown.
        if (scheduler != null && !loaded) {
            loaded = true;
            LogUtil.log("setData->", "serData1");
            // The first tick fires after one second and then every second; each tick only posts a
            // message, leaving view work to countdownHandler.
            scheduler.scheduleAtFixedRate
                    (new Runnable() {
                        public void run() {
                            countdown--;
                            countdownHandler.sendEmptyMessage(1);
                        }
                    }, 1, 1, TimeUnit.SECONDS);
        }
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void getIntentData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scheduler.shutdown();
        scheduler = null;
    }

    @Override
    protected void doConfig()
    {
    }

    @Override
    protected void initListener() {
    }

    private Dialog agreementDialog;

    private void showAgreementDialog() {
        // Built only once per activity, so repeated resumes without consent don't stack dialogs.
        if (agreementDialog == null) {

            Log.e("showDialog->", "showDialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MessageDialogTheme);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_aggreement, null);
            TextView serviceAgreementTv = view.findViewById(R.id.agrre1);
            TextView privacyPolicyTv = view.findViewById(R.id.agrre2);
            TextView not_use_tv = view.findViewById(R.id.not_use_tv);
            TextView ok_tv = view.findViewById(R.id.ok_tv);

            // Both links open MyWebViewActivity with a title and page address, without dismissing
            // the dialog.
            serviceAgreementTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent protocol = new Intent(StartActivity.this, MyWebViewActivity.class);
                    protocol.putExtra("title", "服务协议");

                    String path = "https://api.parking.example/data/upload/html/useragree.html";
                    protocol.putExtra("url", path);
                    startActivity(protocol);
                }
            });

            privacyPolicyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StartActivity.this, MyWebViewActivity.class);
                    intent.putExtra("title", "隐私政策");

                    String path = "https://api.parking.example/data/upload/html/userprivacy.html";
                    intent.putExtra("url", path);
                    startActivity(intent);
                }
            });

            not_use_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the screen without storing consent, so the dialog shows
                    // again next time.
                    finish();
                }
            });
            ok_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores 1, the value onResume checks, before the countdown starts.
                    PrefsHelper.getInstance().put("agree", 1).commit();

                    agreementDialog.dismiss();

                    startCountdown();
                }
            });

            agreementDialog = builder.create();
            agreementDialog.show();
            // Not cancelable, so back and outside taps can't close it; the user must accept or
            // decline.
            agreementDialog.setCancelable(false);
            // The inflated layout replaces the window's content after show(), once the dialog
            // window exists.
            agreementDialog.getWindow().setContentView(view);
            // Consume clicks on the dialog content
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; 0 is the default when nothing is stored.
        int agree = PrefsHelper.getInstance().getInt("agree", 0);
        if (agree == 1) {
            //倒计时
            startCountdown();
        } else {
            showAgreementDialog();
        }
    }
}
