/*
 * Signs a user in with a phone number and an SMS code. onCreate goes straight to the main screen
 * when a stored token exists. Tapping the send text checks the phone and requests a code; on
 * success it starts a 60-second countdown that disables the text. login checks the phone, the code
 * and the agreement box before posting them, then saves the returned user info and opens the main
 * screen. The agreement links open web pages in MyWebViewActivity.
 */
package com.valmero.bitmore.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.MyWebViewActivity;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneEdit,codeEdit;
    private TextView sendCodeText;
    private ImageView agreeCheck;

    /**
     * Filled from the inputs by checkPhone or validateForm just before each request reads them.
     */
    String phone,code;

    /**
     * Created in initUi and cancelled in onDestroy.
     */
    private CaptchaCountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        UserInfo userInfo=UserStore.getUserInfo();
        // A saved token counts as signed in. goMain finishes this activity, so the login form is
        // not kept on the back stack.
        if (userInfo.getToken()!=null){
            goMain();
        }

    }

    @Override
    protected void initUi() {
        phoneEdit=(EditText)findViewById(R.id.user_name_et);
        codeEdit=(EditText)findViewById(R.id.capture_et);
        sendCodeText=(TextView)findViewById(R.id.send_capture_tv);
        agreeCheck=(ImageView)findViewById(R.id.checked_iv);

        // 60 s in total with a tick each second; each tick rewrites the send text.
        countDownTimer=new CaptchaCountDownTimer(60000,1000);
        // The box starts unchecked, so validateForm rejects login until the user taps it.
        agreeCheck.setSelected(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

        sendCodeText.setOnClickListener(this);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {

    }

    public void close(View view){
        finish();
    }

    public void checkAgree(View view){
        // The view's selected state is the checked flag that validateForm reads.
        if (agreeCheck.isSelected()){
            agreeCheck.setSelected(false);
        }else{
            agreeCheck.setSelected(true);
        }
    }

    /**
     * agree, agree1 and agree2 each open MyWebViewActivity and differ only in their title and url
     * extras.
     */
    public void agree(View view){
        Intent intent=new Intent(this,MyWebViewActivity.class);
        intent.putExtra("title","注册协议");
        intent.putExtra("url","https://api.service.example/data/upload/html/useragree.html");
        startActivity(intent);
    }

    public void agree1(View view){
        Intent intent=new Intent(this,MyWebViewActivity.class);
        intent.putExtra("title","隐私政策");
        intent.putExtra("url","https://api.service.example/data/upload/html/userprivacy.html");
        startActivity(intent);
    }

    public void agree2(View view){
        Intent intent=new Intent(this,MyWebViewActivity.class);
        intent.putExtra("title","会员合伙人协议");
        intent.putExtra("url","https://api.service.example/data/upload/html/userpartner.html");
        startActivity(intent);
    }

    public void login(View view){
        if (validateForm()){
            requestLogin();
        }
    }

    private void requestCode(){
        startLoading();
        Map<String,String> map=new HashMap<String, String>();
        map.put("phone",phone);
        HttpManager.getExistingInstance().postFormData("app/users/code", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonData, String msg) {
                ToastUtils.show("验证码已发送至您的手机");
                // The countdown starts only once the server accepts, so a failed request does not
                // lock the send text.
                countDownTimer.start();
                endLoading();
            }

            @Override
            public void onError(String errorInfo) {
                endLoading();
                ToastUtils.show(errorInfo, ToastUtils.TYPE_ERROR);
            }
        });
    }
    private void requestLogin(){
        startLoading();
        Map<String,String> map=new HashMap<String, String>();
        map.put("phone",phone);
        map.put("code",code);
        HttpManager.getExistingInstance().postFormData("app/users/enter", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String jsonData, String msg) {
                endLoading();
                // The response body is parsed into UserInfo and stored through UserStore before
                // leaving.
                UserStore.saveUserInfo(JsonUtils.fromJson(jsonData,UserInfo.class));
                goMain();
            }

            @Override
            public void onError(String errorInfo) {
                endLoading();
                ToastUtils.show(errorInfo, ToastUtils.TYPE_ERROR);
            }
        });
    }

    private void goMain(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Checks only the phone, because a code request needs neither the code nor the agreement.
     */
    private boolean checkPhone(){
        phone=phoneEdit.getText().toString();
        if (!StringUtils.isNotEmpty(phone)){
            ToastUtils.show("请输入手机号", ToastUtils.TYPE_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Checks phone, then code, then the agreement, and stops at the first failure with its own
     * toast. Also refreshes phone and code for requestLogin.
     */
    private boolean validateForm(){
        phone=phoneEdit.getText().toString();
        code=codeEdit.getText().toString();

        if (!StringUtils.isNotEmpty(phone)){
            ToastUtils.show("请输入手机号", ToastUtils.TYPE_ERROR);
            return false;
        }

        if (!StringUtils.isNotEmpty(code)){
            ToastUtils.show("请输入手机验证码", ToastUtils.TYPE_ERROR);
            return false;
        }
        if (!agreeCheck.isSelected()){
            ToastUtils.show("请勾选同意注册协议和隐私政策", ToastUtils.TYPE_ERROR);
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the text view after the activity is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the send-code text is routed to this handler.
            case R.id.send_capture_tv:
                if (checkPhone()){
                    requestCode();
                }
                break;
        }
    }
    /**
     * An inner class, because onTick and onFinish update this activity's sendCodeText.
     */
    class CaptchaCountDownTimer extends CountDownTimer {
        public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setClickable(false);
            sendCodeText.setTextColor(getResources().getColor(R.color.font_gray));
            // Integer division gives whole seconds left: 59,400 ms shows 59.
            sendCodeText.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            // Restores the send text, its color and its clickability when time runs out.
            sendCodeText.setText("获取验证码");
            sendCodeText.setTextColor(getResources().getColor(R.color.base_orange));
            sendCodeText.setClickable(true);
        }
    }
}
