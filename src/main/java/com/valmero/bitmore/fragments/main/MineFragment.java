/*
 * Runs the signed-in user's account screen. Each resume sends two form posts that fill the phone,
 * name, points, a count derived from the points, the avatar and the membership label. Taps on its
 * rows are sent to other activities or web pages. initView must bind every view before
 * setListeners registers this fragment as their shared click handler, and onClick picks the target
 * screen by view id. Tapping the avatar first checks storage and camera permissions, then opens an
 * image picker, and onActivityResult shows the first picked image's compressed file in the avatar
 * view.
 */
package com.valmero.bitmore.fragments.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.wmore.app.R;
import com.valmero.bitmore.MyWebViewActivity;
import com.valmero.bitmore.activities.car.CarActivity;
import com.valmero.bitmore.activities.user.FeedBackActivity;
import com.valmero.bitmore.activities.user.PayBujiaoActivity;
import com.valmero.bitmore.activities.user.UserInfoActivity;
import com.valmero.bitmore.activities.user.mine.InviteAllyActivity;
import com.valmero.bitmore.activities.user.mine.MemberUpHeiDetailActivity;
import com.valmero.bitmore.activities.user.mine.MineWalletActivity;
import com.valmero.bitmore.activities.user.mine.OrderActivity;
import com.valmero.bitmore.activities.user.mine.StatisticsActivity;
import com.valmero.bitmore.model.MemberDetail;
import com.valmero.bitmore.model.order.AccountDetails;
import com.valmero.bitmore.fragments.BaseFragment;
import com.valmero.bitmore.utils.DialogUtils;
import com.valmero.bitmore.utils.ImageLoader;
import com.valmero.bitmore.utils.PermissionUtil;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance listens for clicks on every row bound in initView, and onClick tells them apart
 * only by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private View userInfoLl;
    private View orderLl;
    private View walletLl;
    private View aboutLl;
    private View customerServiceLl;
    private View carLl;
    private View inviteLl;
    private View memberLl;
    private View statisticsLl;
    private View policyLl;
    private View payBujiaoLl;
    private View complaintLl;
    private View carCouponLl;
    private View couponLl;
    private TextView phoneTv;
    private TextView pointTv;
    private TextView moneyTv;
    private TextView userNameTv;
    private TextView memberTv;
    private View order1Ll;
    private View order2Ll;
    private View order3Ll;

    /**
     * Avatar view. loadAccountDetails fills it from the server portrait URL, and onActivityResult
     * fills it from a locally picked image.
     */
    SimpleDraweeView headIv;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not resolved against a
        // container; views are looked up later in initView.
        View view = inflater.inflate(R.layout.frag_mine, null);



        return view;
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        // Every field assigned here is dereferenced in setListeners, so this must run first; a
        // missing id would surface there as a NullPointerException.
        userInfoLl = v.findViewById(R.id.user_info_ll);
        orderLl = v.findViewById(R.id.mine_order_ll);
        walletLl = v.findViewById(R.id.mine_wallet_ll);
        aboutLl = v.findViewById(R.id.about_ll);
        memberTv = v.findViewById(R.id.member_tv);
        // The phone number is shown in the view with id user_name_tv, and the user name in
        // user_name_tv1.
        phoneTv = v.findViewById(R.id.user_name_tv);
        userNameTv = v.findViewById(R.id.user_name_tv1);
        customerServiceLl = v.findViewById(R.id.customer_service_ll);
        carLl = v.findViewById(R.id.mine_car_ll);
        headIv = v.findViewById(R.id.head_iv);
        pointTv = v.findViewById(R.id.point);
        moneyTv = v.findViewById(R.id.money);
        order1Ll = v.findViewById(R.id.order1);
        order2Ll = v.findViewById(R.id.order2);
        order3Ll = v.findViewById(R.id.order3);
        inviteLl = v.findViewById(R.id.mine_ll1);
        memberLl = v.findViewById(R.id.mine_ll2);
        statisticsLl = v.findViewById(R.id.mine_ll3);
        policyLl = v.findViewById(R.id.policy_ll);
        payBujiaoLl = v.findViewById(R.id.mine_bu1);
        complaintLl = v.findViewById(R.id.toushu_ll);
        carCouponLl = v.findViewById(R.id.mine_car_coupon_ll);
        couponLl = v.findViewById(R.id.mine_coupon_ll);
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void setListeners() {
        // Each of these views routes to onClick below; a view with no matching case in that switch
        // does nothing when tapped.
        userInfoLl.setOnClickListener(this);
        orderLl.setOnClickListener(this);
        walletLl.setOnClickListener(this);
        aboutLl.setOnClickListener(this);
        customerServiceLl.setOnClickListener(this);
        carLl.setOnClickListener(this);
        headIv.setOnClickListener(this);
        order1Ll.setOnClickListener(this);
        order2Ll.setOnClickListener(this);
        order3Ll.setOnClickListener(this);
        inviteLl.setOnClickListener(this);
        memberLl.setOnClickListener(this);
        statisticsLl.setOnClickListener(this);
        policyLl.setOnClickListener(this);
        payBujiaoLl.setOnClickListener(this);
        complaintLl.setOnClickListener(this);
        carCouponLl.setOnClickListener(this);
        couponLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // One Intent is built per tap; branches that start screens through navigateTo or a fresh
        // Intent leave it unused.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.customer_service_ll:
                DialogUtils.showServiceDialog(getActivity(), "");
                break;
            case R.id.user_info_ll:
                navigateTo(getActivity(),UserInfoActivity.class);
                break;
            case R.id.mine_wallet_ll:
                navigateTo(getActivity(), MineWalletActivity.class);
                break;
            case R.id.about_ll:
                // Opens the in-app web view on a fixed page whose address travels in the "url"
                // extra.
                intent.setClass(getActivity(), MyWebViewActivity.class);
                intent.putExtra("url","https://api.vendor.example/data/upload/html/about.html");
                startActivity(intent);
                break;
            // The order row and the first order shortcut both open the order list at tab 0; order2
            // and order3 pass 1 and 2 through the "position" extra.
            case R.id.mine_order_ll:
            case R.id.order1:
                intent.setClass(getActivity(), OrderActivity.class);
                intent.putExtra("position",0);
                startActivity(intent);
                break;
            case R.id.order2:
                intent.setClass(getActivity(), OrderActivity.class);
                intent.putExtra("position",1);
                startActivity(intent);
                break;
            case R.id.order3:
                intent.setClass(getActivity(), OrderActivity.class);
                intent.putExtra("position",2);
                startActivity(intent);
                break;
            case R.id.mine_bu1:
                intent.setClass(getActivity(), PayBujiaoActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ll2:
                intent.setClass(getActivity(), MemberUpHeiDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ll3:
                intent.setClass(getActivity(), StatisticsActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ll1:
                intent.setClass(getActivity(), InviteAllyActivity.class);
                startActivity(intent);
                break;
            case R.id.policy_ll:
                intent.setClass(getActivity(), MyWebViewActivity.class);
                intent.putExtra("title","");
                intent.putExtra("url","https://api.vendor.example/data/upload/html/userprivacy.html");
                startActivity(intent);

                break;
            case R.id.toushu_ll:
                intent.setClass(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_car_ll:
                startActivity(new Intent(getActivity(),CarActivity.class));
                break;
            // The avatar tap goes through the permission check rather than opening the picker
            // directly.
            case R.id.head_iv:
                requestStoragePermission();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so coming back from the profile or wallet screens
        // reloads the header data.
        loadAccountDetails();
        loadMemberDetails();
    }

    /**
     * Asks for read storage, write storage and camera together under request code 1, the code
     * onRequestPermissionsResult checks. The picker opens only when
     * PermissionUtil.checkPermissions returns true.
     */
    private void requestStoragePermission() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.CAMERA);
        if (PermissionUtil.checkPermissions(getActivity(), list, 1)) {
            ImageLoader.openImagePicker(this,1,true);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so every result is treated as a picker
        // result. A cancelled pick or an empty selection makes the parse or get(0) throw, and the
        // empty catch leaves the avatar as it was.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            ImageLoader.loadImage(headIv, selectList.get(0).getCompressPath());

        } catch (Exception ex) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only grantResults[0] is inspected. On success requestStoragePermission runs again, so
        // all three permissions are checked once more before the picker opens; otherwise a denial
        // notice is shown.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意权限
                requestStoragePermission();
            } else {
                PermissionUtil.showPermissionDenied(getActivity(), "");
            }
        }

    }

    private void loadAccountDetails() {
        // Posts with no form fields. onError is empty, so a failed request leaves the views
        // showing their previous values.
        HttpManager.getExistingInstance().postFormData("app/account/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                AccountDetails dataResult = JsonUtils.fromJson(result, AccountDetails.class);

                if (dataResult != null) {
                    phoneTv.setText(dataResult.getMobile_phone());
                    userNameTv.setText(dataResult.getUsername());
                    // Points are shown divided by 10000 with two decimals and the rest truncated:
                    // 123456 becomes 12.34 and 99 becomes 0.00. A value BigDecimal cannot parse,
                    // including null, keeps the default "0.00".
                    String pointStr = "0.00";
                    try{
                        BigDecimal pointDecimal = new BigDecimal(dataResult.getPay_points());
                        pointDecimal  = pointDecimal.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);//保留2位小数位数，直接舍去
                        pointStr = pointDecimal.toPlainString();
                    }catch (Exception ex){

                    }
                    pointTv.setText(pointStr+"");


                    // The portrait is applied only when non-empty, so an account without one keeps
                    // the image already shown.
                    if (StringUtils.isNotEmpty(dataResult.getPortrait())) {

                        String headUrl = dataResult.getPortrait();
                        headIv.setImageURI(headUrl);
                    }

                    try {
                        // Integer division by 100 truncates, so 123456 gives 1234. A non-integer
                        // string such as "12.5" or a null makes Integer.valueOf throw, and the
                        // catch leaves the previous text in place.
                        int count = Integer.valueOf(dataResult.getPay_points()) / 100;
                        moneyTv.setText( count+ "");
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void loadMemberDetails() {
        HttpManager.getExistingInstance().postFormData("v_shop/membership/users/details", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                MemberDetail dataResult = JsonUtils.fromJson(result, MemberDetail.class);

                // A parse failure or a stated value of 0 blanks the membership label. Any other
                // value shows the card name, and the + "" turns a null name into the text "null".
                if (dataResult == null || dataResult.getStated() == 0) {
                    memberTv.setText("");
                } else {
                    memberTv.setText(dataResult.getCard_name() + "");
                }
            }
            @Override
            public void onError(String errorMsg) {

            }
        });
    }
}
