/*
 * The same add-car form, except that only the plate is validated and a missing brand, model or
 * size is replaced in the posted form. Choices arrive the same ways: picker results under request
 * codes 3, 1 and 2, or a CarChoice event, with the prefix from CityPopup. confirm runs checkInput,
 * which caches the plate text, and then createCar. After a successful post to app/autos/creates,
 * the stored user gets is_reg set to 2 and is saved. A dialog then asks whether to go to
 * ParkingListActivity, and either answer closes this screen.
 */
package com.valmero.bitmore.activities.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.c.alert.AlertDialogBuilder;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.activities.ParkingListActivity;
import com.valmero.bitmore.model.CarBrand;
import com.valmero.bitmore.model.CarModel;
import com.valmero.bitmore.model.CarSeries;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.CarChoice;
import com.valmero.bitmore.popup.CityPopup;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCarFirstActivity extends BaseActivity implements View.OnClickListener {

    private View chooseCarLayout, chooseModelLayout, chooseSizeLayout;
    private TextView carBrandTv, modelTv, sizeTv, cityTv, defaultTv;
    private EditText plateEt;
    /**
     * These may stay null: checkInput doesn't require them, and createCar substitutes a value for
     * each missing one.
     */
    CarModel carModel, carSize;
    private CarBrand selectedBrand;
    private CarSeries selectedSeries;
    /**
     * Filled only by onEventMainThread, along with selectedSeries, and used there only for the
     * brand label.
     */
    private CarModel selectedModel;

    /**
     * checkInput writes this and createCar reads it; confirm calls them in that order.
     */
    private String plateNo;

    private CityPopup cityPicker;

    /**
     * Prefix characters for the city popup, copied into provinceList in initData.
     */
    private String[] provinces = {"京", "津", "沪", "渝", "巴", "蒙", "新", "藏", "宁", "桂", "港", "澳", "黑", "吉", "辽", "晋", "冀",
            "青", "鲁", "豫", "苏", "皖", "浙", "闽", "赣", "湘", "鄂", "粤", "琼", "甘", "陇", "陕", "秦", "贵", "黔", "云", "滇", "川",
            "蜀"};
    private List<String> provinceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_first);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {
        // Turns on the base-class isEvent flag; the CarChoice handler is declared below.
        isEvent = true;
    }

    @Override
    protected void initUi() {
        super.initUi();
        carBrandTv = (TextView) findViewById(R.id.choose_car_tv);
        chooseCarLayout = findViewById(R.id.choose_car_ll);
        chooseModelLayout = findViewById(R.id.choose_model_ll);
        chooseSizeLayout = findViewById(R.id.choose_size_ll);
        cityTv = (TextView) findViewById(R.id.city_choose_tv);
        defaultTv = (TextView) findViewById(R.id.moren_tv);

        plateEt = (EditText) findViewById(R.id.plat_num_et);

        modelTv = (TextView) findViewById(R.id.choose_model_tv);
        sizeTv = (TextView) findViewById(R.id.choose_size_tv);
        // Starts selected, so if_default is sent as 1 unless the user taps it off.
        defaultTv.setSelected(true);
    }

    @Override
    protected void initListener() {
        super.initListener();
        cityTv.setOnClickListener(this);
        defaultTv.setOnClickListener(this);
        chooseCarLayout.setOnClickListener(this);
        chooseModelLayout.setOnClickListener(this);
        chooseSizeLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("添加车辆");

        // The chosen prefix goes into cityTv, which createCar puts in front of the plate.
        cityPicker = new CityPopup(this, new CityPopup.OnCitySelectListener() {
            @Override
            public void onItemSelected(int pos, String city) {
                cityTv.setText(city);
            }
        });
        for (int i = 0; i < provinces.length; i++) {
            provinceList.add(provinces[i]);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Request codes 3, 1 and 2 must match onActivityResult. Model and size share one
            // picker, told apart by type "1" or "2".
            case R.id.choose_car_ll:
                intent.setClass(AddCarFirstActivity.this, ChooseBrandActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.choose_model_ll:
                intent.setClass(AddCarFirstActivity.this, ChooseModelActivity.class);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
                break;
            case R.id.choose_size_ll:
                intent.setClass(AddCarFirstActivity.this, ChooseModelActivity.class);
                intent.putExtra("type", "2");
                startActivityForResult(intent, 2);
                break;
            case R.id.city_choose_tv:
                cityPicker.show(provinceList, v);
                break;
            case R.id.moren_tv:
                // Flips the selected state that createCar sends as if_default.
                if (defaultTv.isSelected()) {
                    defaultTv.setSelected(false);
                } else {
                    defaultTv.setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, such as a cancelled picker, leave earlier choices as they are. Each
        // picked object comes from the "bean" extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    carModel = (CarModel) data.getSerializableExtra("bean");
                    modelTv.setText(carModel.getModelName());
                    break;
                case 2:
                    carSize = (CarModel) data.getSerializableExtra("bean");
                    sizeTv.setText(carSize.getModelName());
                    break;
                case 3:
                    selectedBrand = (CarBrand) data.getSerializableExtra("bean");
                    carBrandTv.setText(selectedBrand.getBrandName());
                    break;
            }
        }
    }

    public void confirm(View v) {
        if (checkInput()) {
            createCar();
        }
    }

    private void createCar() {
        // Cleared by endLoading in both callbacks.
        startLoading();
        // Prefix plus typed plate: prefix 京 and input A12345 give 京A12345.
        String plateR = cityTv.getText() + plateNo;
        Map<String, String> params = new HashMap<>();
        // What was not picked is sent as "2".
        params.put("brand_id", selectedBrand == null ? "2" : "" + selectedBrand.getBrandId());
        params.put("sizes_id", carSize == null ? "2" : carSize.getId() + "");
        params.put("models_id", carModel == null ? "2" : carModel.getId() + "");
        params.put("plate_no", plateR);
        if (defaultTv.isSelected()) {
            params.put("if_default", "1");
        } else {
            params.put("if_default", "0");
        }
        HttpManager.getExistingInstance().postFormData("app/autos/creates", params, new HttpManager.HttpCallback() {

            @Override
            public void onSuccess(String response, String msg) {
                endLoading();
                // The user record is updated and saved before the dialog is built, so the new
                // is_reg value is stored whichever button is pressed.
                final UserInfo info = UserStore.getUserInfo();
                info.setIs_reg(2);
                UserStore.saveUserInfo(info);
                // setCancelable(false) means the dialog can be closed only with its two buttons.
                // Cancel just finishes this screen; confirm opens ParkingListActivity first and
                // then finishes.
                new AlertDialogBuilder(AddCarFirstActivity.this)
                        .setStyle(AlertDialogBuilder.Style.NORMAL)
                        .setTitle("提示")
                        .setMessage("爱车添加成功，是否马上停车到位？")
                        .setCancelable(false)
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        })
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                normalIntent(AddCarFirstActivity.this, ParkingListActivity.class);
                                finish();
                            }
                        })
                        .show();
            }


            @Override
            public void onError(String error) {
                // The screen stays open with the entered values, so the user can post again.
                endLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
            }
        });
    }

    private boolean checkInput() {
        plateNo = plateEt.getText().toString();

        // The plate is the only check here; brand, model and size may all be missing when
        // createCar runs.
        if (!StringUtils.isPlateNumber(plateNo)) {
            ToastUtils.show("请输入正确的车牌号", ToastUtils.TYPE_ERROR);
            return false;
        }

        return true;
    }

    public void onEventMainThread(CarChoice event) {
        selectedBrand = event.getBrand();
        selectedSeries = event.getSeries();
        selectedModel = event.getModel();
        // Replaces any brand picked through result 3 and shows the three names joined by hyphens.
        carBrandTv.setText(selectedBrand.getBrandName() + "-" + selectedSeries.getSeriesName() + "-" + selectedModel.getModelName());
    }

}
