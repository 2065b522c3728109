/*
 * Shows the signed-in user's portrait, name and phone together with an invitation QR code, all
 * built from one account-details request. The request is started from initUi right after the views
 * are bound, so the callback can write to them. When the account has no QR URL, a text prompt is
 * shown in place of the code.
 */
package com.valmero.bitmore.activities.user.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.utils.QrCodeUtil;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

public class InviteAllyActivity extends BaseActivity {


    SimpleDraweeView headImage;
    private TextView phoneTv,nameTv,tipTv;
    private ImageView qrImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_ally);
    }

    @Override
    protected void initUi() {
        super.initUi();

        titleTv.setText("");

        headImage = findViewById(R.id.head_iv);
        nameTv = findViewById(R.id.name_tv);
        phoneTv = findViewById(R.id.phone_tv);
        tipTv = findViewById(R.id.tip_tv);

        qrImage = findViewById(R.id.qr_iv);

        // Must run after the findViewById calls above, because the success callback writes to
        // these views.
        loadInviteDetails();
    }

    private void loadInviteDetails(){
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String message) {
                AccountDetails info = JsonUtils.fromJson(data,AccountDetails.class);

                if (info != null) {
                    phoneTv.setText(info.getMobile_phone());
                    // Appending "" makes a null username show as the text "null" instead of
                    // passing null to setText.
                    nameTv.setText(info.getUsername()+"");
                    if (StringUtils.isNotEmpty(info.getPortrait())) {
                        String url = info.getPortrait();
                        headImage.setImageURI(url);
                    }

                    // The QR image is drawn at 200 dp square, converted to pixels for this
                    // screen's density; without a QR URL the tip text is set instead and the image
                    // is left alone.
                    if(StringUtils.isNotEmpty(info.getQr_url())){
                        //显示二维码
                        QrCodeUtil.createQrCode(info.getQr_url(),qrImage, ScreenUtils.dpToPx(InviteAllyActivity.this,200.0F), ScreenUtils.dpToPx(InviteAllyActivity.this,200.0F));
                    }else{
                        tipTv.setText("请先进行会员升级");
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void initData() {
        super.initData();
    }
}
