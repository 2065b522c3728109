/*
 * Shows one saved car, passed in as a serialized CarInfo extra, and lets the user make it the
 * default car, delete it, or edit it. getIntentData fills carBean, then initData renders it
 * through bindCarInfo. The same render runs again when EditCarActivity returns an updated car. The
 * text of deleteTv also acts as the mode switch for the delete row: onClick deletes only when it
 * reads 删除车辆 (delete vehicle), and otherwise opens the editor. Both network actions send the user
 * token and the car id, and close the screen on success.
 */
package com.valmero.bitmore.activities.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class CarDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView settingDefaultTv;

    private TextView deleteTv;

    private TextView carNameTv;

    private TextView defaultTv;

    private TextView carTypeTv;

    private TextView carMileageTv;

    private EditText carPlateEt;

    /**
     * Comes from the "carBean" extra and is replaced by the "bean" extra that EditCarActivity
     * returns. Every render and request reads it, so it must be non-null before initData runs.
     */
    private CarInfo carBean;

    private View bottomLayout;

    private View settingDefaultLayout;

    private  View deleteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
    }

    @Override
    protected void initUi() {

        super.initUi();


        settingDefaultTv = (TextView) findViewById(R.id.setting_default_tv);



        deleteTv = (TextView) findViewById(R.id.delete_tv);

        carNameTv = (TextView) findViewById(R.id.car_name_tv);

        defaultTv = (TextView) findViewById(R.id.default_tv);

        carTypeTv = (TextView) findViewById(R.id.car_type_tv);

        carMileageTv = (TextView) findViewById(R.id.car_mileage_tv);

        carPlateEt = (EditText) findViewById(R.id.car_plate_tv);

        bottomLayout = findViewById(R.id.bottom_ll);

        settingDefaultLayout = findViewById(R.id.setting_default_ll);

        deleteLayout = findViewById(R.id.delete_ll);

    }

    @Override
    protected void initListener() {
        super.initListener();

        settingDefaultLayout.setOnClickListener(this);

        deleteLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();


        // Title reads 车辆详情 (vehicle details).
        titleTv.setText("车辆详情");

        bindCarInfo();

    }


    /**
     * Copies carBean into the views. The plate must be non-null, because its length is used to put
     * the cursor at the end of the text. A default car (if_default == 1) shows the default badge,
     * hides the set-default row, and relabels the delete row 修改信息 (edit info), which turns taps on
     * it into edits. Any other value shows the set-default row and leaves the text of deleteTv as
     * it was.
     */
    private void bindCarInfo(){

        carNameTv.setText(carBean.getBrand_name());

        carTypeTv.setText(carBean.getModel_name());

        carMileageTv.setText("行驶里程：" + carBean.getRoad_haul() + "km");

        carPlateEt.setText(carBean.getPlate_no());

        carPlateEt.setSelection(carBean.getPlate_no().length());

       if (carBean.getIf_default() == 1){

           defaultTv.setVisibility(View.VISIBLE);

           settingDefaultLayout.setVisibility(View.GONE);

           deleteTv.setVisibility(View.VISIBLE);

           deleteTv.setText("修改信息");

           carPlateEt.setEnabled(false);



       }else {

           settingDefaultLayout.setVisibility(View.VISIBLE);

           deleteTv.setVisibility(View.VISIBLE);

           defaultTv.setVisibility(View.GONE);



           carPlateEt.setEnabled(false);

       }


    }



    @Override
    protected void getIntentData() {

        carBean = (CarInfo) getIntent().getSerializableExtra("carBean");

    }

    @Override
    protected void doConfig() {

    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.setting_default_ll:

                requestSetDefault();

                break;

            case R.id.delete_ll:

                // Compares the visible label, so a default car, relabelled in bindCarInfo, opens
                // the editor instead of being deleted.
                if (deleteTv.getText().toString().equals("删除车辆")) {

                    requestDelete();
                }else {

                    Intent intent = new Intent(this,EditCarActivity.class);
                    intent.putExtra("bean", carBean);
                    // Request code 1 is what onActivityResult checks before it reads the returned
                    // car.
                    startActivityForResult(intent,1);

                }


                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request code 1 carries an edited car under "bean". It replaces
        // carBean, and the screen re-renders, including the choice between the default and
        // non-default layouts.
        if (RESULT_OK == resultCode && requestCode == 1){

            carBean = (CarInfo) data.getSerializableExtra("bean");

            bindCarInfo();


        }



    }

    /**
     * Marks this car as the user's default. endLoading runs in both callbacks, so the loading
     * state ends whatever the outcome.
     */
    private void requestSetDefault(){

        startLoading();

        UserInfo userInfo = UserStore.getUserInfo();

        Map<String, String> params = new HashMap<>();

        params.put("token",userInfo.getToken());
        // The id is sent as its decimal string, e.g. id 17 becomes "17".
        params.put("cars_id",carBean.getId() + "");

        HttpManager.getExistingInstance().postFormData("app/autos/defaults", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content, String message) {
                endLoading();

                ToastUtils.show("设置成功");

                // Unlike a delete, a successful default change also posts CountFlag(0,false) to
                // EventBus subscribers before closing.
                EventBus.getDefault().post(new CountFlag(0,false));

                finish();

            }

            @Override
            public void onError(String error) {
                endLoading();

                ToastUtils.show(error,ToastUtils.TYPE_ERROR);

            }
        });
    }


    /**
     * Removes this car on the server. On success it closes without posting any event; on error it
     * stays open and shows the message.
     */
    private void requestDelete(){

        startLoading();

        UserInfo userInfo = UserStore.getUserInfo();

        Map<String, String> params = new HashMap<>();

        params.put("token",userInfo.getToken());
        params.put("cars_id",carBean.getId() + "");

        HttpManager.getExistingInstance().postFormData("app/autos/removes", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content, String message) {
                endLoading();

                ToastUtils.show("删除成功");

                finish();

            }

            @Override
            public void onError(String error) {
                endLoading();

                ToastUtils.show(error,ToastUtils.TYPE_ERROR);

            }
        });
    }

}
