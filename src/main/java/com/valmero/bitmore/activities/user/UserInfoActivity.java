/*
 * Lets a signed-in user view and edit their account profile: nickname, delivery address and
 * portrait image. On creation it fetches the account details and fills the fields. Tapping the
 * portrait asks for storage and camera permissions, then opens an image picker, and the picked
 * image's compressed path is kept in portraitPath. Submitting first uploads that image if one was
 * picked, then posts the profile form with the returned URL. The portraitUrl field is shared
 * between the initial load, the upload and the form post. The screen also shows the app version
 * and offers log-out and account-cancellation entry points.
 */
package com.valmero.bitmore.activities.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.utils.DialogUtils;
import com.valmero.bitmore.utils.ImageLoader;
import com.valmero.bitmore.utils.PermissionUtil;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {
    EditText nicknameEdit;
    private TextView phoneTv,versionTv;
    private SimpleDraweeView headImage;
    EditText addressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        loadUserInfo();
    }

    @Override
    protected void initUi() {
        super.initUi();
        phoneTv = findViewById(R.id.phone_tv);
        nicknameEdit = findViewById(R.id.nickname_et);
        versionTv = findViewById(R.id.version_tv);
        headImage = findViewById(R.id.head_iv);
        addressEdit = findViewById(R.id.address_et);
    }

    @Override
    protected void initListener() {
        super.initListener();
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });
    }

    /**
     * Request code 1 here must match the case handled in onRequestPermissionsResult, which calls
     * back into this method once permission is granted.
     */
    private void openImagePicker() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.CAMERA);

        if(PermissionUtil.checkPermissions(this, permissionList,1)){
            ImageLoader.openImagePicker(this, 1, true);
        }
    }

    /**
     * Local file path of the newly picked portrait; it stays null until an image is picked, and
     * while it is null submitting skips the upload step.
     */
    String portraitPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            //图片、视频、栈路径
            List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);

            // Only the first selected item is used, and its compressed path is taken rather than
            // its original path. If the result holds no item, get(0) throws and the catch leaves
            // portraitPath and the image unchanged.
            portraitPath = localMedia.get(0).getCompressPath();

            Log.e("path->",portraitPath);

            ImageLoader.loadImage(headImage,portraitPath);
        } catch (Exception e) {

        }
    }

    public void change(View view){
        submitChanges();
    }

    /**
     * Holds the portrait URL sent with the profile form. It is filled either from the loaded
     * account details or from the upload response, so an unchanged portrait is still sent on
     * submit.
     */
    private String portraitUrl;
    private String address;
    private String nickname;

    /**
     * Both text fields must be non-empty before anything is sent; each failed check shows an error
     * toast and returns. The upload and the update run in sequence: updateProfile is called only
     * from the upload's success callback, so the form always carries the new URL.
     */
    private void submitChanges(){
        nickname = nicknameEdit.getText().toString();
        address = addressEdit.getText().toString();

        if(!StringUtils.isNotEmpty(nickname)){
            ToastUtils.show("",ToastUtils.TYPE_ERROR);
            return;
        }
        if(!StringUtils.isNotEmpty(address)){
            ToastUtils.show("请输入收货地址",ToastUtils.TYPE_ERROR);
            return;
        }
        if(StringUtils.isNotEmpty(portraitPath)){
            startLoading();
            File file = new File(portraitPath);
            HttpManager.getExistingInstance().uploadFile("app/account/uploads", file, new HttpManager.HttpCallback() {
                @Override
                public void onSuccess(String data, String message) {
                    portraitUrl = data;
                    // The upload response data is used as the URL after stripping every double
                    // quote; for example "\"a/b.jpg\"" becomes "a/b.jpg".
                    portraitUrl = portraitUrl.replace("\"","");

                    updateProfile();
                }

                @Override
                public void onError(String error) {
                    endLoading();

                    ToastUtils.show(error,ToastUtils.TYPE_ERROR);
                }
            });
        }else{
            updateProfile();
        }
    }

    private void updateProfile(){
        startLoading();
        Map<String,String> map = new HashMap<>();
        // The portrait key is left out when no URL is known, so the form then carries only address
        // and name.
        if(StringUtils.isNotEmpty(portraitUrl)){
            map.put("portrait",portraitUrl);
        }
        map.put("address",address);
        map.put("name",nickname);

        HttpManager.getExistingInstance().postFormData("app/account/update", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String message) {
                endLoading();
                ToastUtils.show("");
            }

            @Override
            public void onError(String error) {
                endLoading();

                ToastUtils.show(error,ToastUtils.TYPE_ERROR);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first grant result is checked, which corresponds to the first
                // permission requested; retrying openImagePicker re-checks all three permissions.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openImagePicker();
                } else {
                    PermissionUtil.showPermissionDenied(UserInfoActivity.this,"");
                }
                break;
        }

    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void initData() {
        super.initData();

        titleTv.setText("");
        versionTv.setText(DialogUtils.getVersion());
    }

    @Override
    protected void getIntentData() {

    }

    /**
     * Saving null clears the stored user info. The NEW_TASK and CLEAR_TASK flags remove the
     * existing task's activities, so Back cannot return to this signed-in screen.
     */
    public void exit(View view){
        UserStore.saveUserInfo(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    public void zhuxiao(View view){
        startActivity(new Intent(this, CancelActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Posts with no form parameters. On success, the phone, nickname and address are filled from
     * the response, and a non-empty portrait is both displayed and copied into portraitUrl. A null
     * parse result or an error leaves the fields untouched.
     */
    private void loadUserInfo(){
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String message) {
                AccountDetails info = JsonUtils.fromJson(data,AccountDetails.class);

                if (info != null) {
                    phoneTv.setText(info.getMobile_phone());
                    nicknameEdit.setText(info.getUsername());
                    addressEdit.setText(info.getAddress());
                    if (StringUtils.isNotEmpty(info.getPortrait())) {
                        String url = info.getPortrait();
                        headImage.setImageURI(url);
                        portraitUrl = url;
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }
}
