/*
 * Lets the user change an existing car that arrives under "bean". The screen is pre-filled from
 * that CarInfo. Brand, model and size are re-picked in child screens started for a result, and the
 * plate prefix comes from a CityPopup. confirm checks the plate and posts the update, sending only
 * the picks made on this screen. On success it returns the edited CarInfo to the caller. initData
 * reads car, so getIntentData must have run before it.
 */
package com.valmero.bitmore.activities.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.CarBrand;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.CarModel;
import com.valmero.bitmore.model.CarSeries;
import com.valmero.bitmore.model.event.CarChoice;
import com.valmero.bitmore.popup.CityPopup;
import com.valmero.bitmore.utils.StringUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditCarActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The car being edited. It is read from the intent, changed in place by updateCar and handed
     * back as the result.
     */
    CarInfo car;
    private TextView carNameTv;
    private TextView cityTv;
    private TextView defaultTv;
    private TextView modelTv;
    private TextView sizeTv;
    private View carLayout;
    private View modelLayout;
    private View sizeLayout;
    private EditText plateEt;
    private CarBrand carBrand;
    /**
     * Set from request code 1. sizeModel comes from request code 2 of the same
     * ChooseModelActivity, and the two are told apart only by the code and the type extra.
     */
    CarModel carModel;
    CarModel sizeModel;
    private CarSeries carSeries;
    private CarModel selectedModel;
    /**
     * The typed part of the plate without its prefix. validatePlate stores it and the send methods
     * join it to the prefix label, so it stays null until confirm has run.
     */
    private String plateNo;
    private CityPopup cityPicker;
    /**
     * Plate prefixes offered by the city picker. initData copies them into provinceList because
     * CityPopup.show takes a List.
     */
    private String[] provinces = {"京", "津", "沪", "渝", "巴", "蒙", "新", "藏", "宁", "桂", "港", "澳", "黑", "吉", "辽", "晋", "冀", "青", "鲁", "豫", "苏", "皖", "浙", "闽", "赣", "湘", "鄂", "粤", "琼", "甘", "陇", "陕", "秦", "贵", "黔", "云", "滇", "川", "蜀"};
    private List<String> provinceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car);
    }

    @Override
    protected void initUi() {
        super.initUi();
        carNameTv = findViewById(R.id.choose_car_tv);
        carLayout = findViewById(R.id.choose_car_ll);
        modelLayout = findViewById(R.id.choose_model_ll);
        sizeLayout = findViewById(R.id.choose_size_ll);
        cityTv = findViewById(R.id.city_choose_tv);
        defaultTv = findViewById(R.id.moren_tv);
        plateEt = findViewById(R.id.plat_num_et);
        modelTv = findViewById(R.id.choose_model_tv);
        sizeTv = findViewById(R.id.choose_size_tv);
        // The default flag starts on and each tap toggles it; createCar sends its state as
        // if_default.
        defaultTv.setSelected(true);

    }


    @Override
    protected void initListener() {
        super.initListener();
        cityTv.setOnClickListener(this);
        defaultTv.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        modelLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("修改车辆");
        cityPicker = new CityPopup(this, new CityPopup.OnCitySelectListener() {
            @Override
            public void onItemSelected(int provincePosition, String selection) {
                cityTv.setText(selection);
            }
        });
        for (int i = 0; i < provinces.length; i++) {
            provinceList.add(provinces[i]);
        }
        // the first character of the plate is the province abbreviation
        cityTv.setText(car.getPlate_no().substring(0,1));
        carNameTv.setText(car.getBrand_name());
        modelTv.setText(car.getModel_name());
        sizeTv.setText(car.getSizes_name());
        // Everything after the one-character prefix goes into the edit field. The stored plate
        // must have at least one character for both substring calls to succeed.
        plateEt.setText(car.getPlate_no().substring(1,car.getPlate_no().length()));
    }

    @Override
    protected void doConfig() {
        isEvent = true;
    }

    @Override
    protected void getIntentData() {
        car = (CarInfo) getIntent().getSerializableExtra("bean");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Each picker gets its own request code (3 brand, 1 model, 2 size) so onActivityResult can
        // tell which field the returned bean fills. The model and size pickers share one activity
        // and differ only by the type extra "1" or "2".
        switch (v.getId()) {
            case R.id.choose_car_ll:
                intent.setClass(this, ChooseBrandActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.choose_model_ll:
                intent.setClass(this, ChooseModelActivity.class);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
                break;
            case R.id.choose_size_ll:
                intent.setClass(this, ChooseModelActivity.class);
                intent.putExtra("type", "2");
                startActivityForResult(intent, 2);
                break;
            case R.id.city_choose_tv:
                cityPicker.show(provinceList,v);
                break;
            case R.id.moren_tv:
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
        // Cancelled pickers are ignored, so the earlier label and field stay as they were. Each
        // accepted result carries its object under "bean".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case  1:
                    carModel = (CarModel) data.getSerializableExtra("bean");
                    modelTv.setText(carModel.getModelName());
                    break;
                case 2:
                    sizeModel = (CarModel) data.getSerializableExtra("bean");
                    sizeTv.setText(sizeModel.getModelName());
                    break;
                case 3:
                    carBrand = (CarBrand) data.getSerializableExtra("bean");
                    carNameTv.setText(carBrand.getBrandName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The plate check comes first because it also stores plateNo, which updateCar needs for the
     * full plate.
     */
    public void confirm(View view) {
        if (validatePlate()) {
            updateCar();
        }
    }

    /**
     * Builds an add request from all three picks, so carBrand, sizeModel and carModel must all be
     * set. if_default is "1" when the default label is selected and "0" otherwise. On success the
     * screen closes without returning a result.
     */
    private void createCar() {
        startLoading();

        String plate = cityTv.getText() + plateNo;
        Map<String, String> params = new HashMap<>();
        params.put("brand_id", carBrand.getBrandId() + "");
        params.put("sizes_id", sizeModel.getId() + "");
        params.put("models_id", carModel.getId() + "");
        params.put("plate_no", plate);
        if (defaultTv.isSelected()) {
            params.put("if_default", "1");
        } else {
            params.put("if_default", "0");
        }
        HttpManager.getExistingInstance().postFormData("app/autos/creates", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                endLoading();
                ToastUtils.show("添加成功");
                finish();
            }

            @Override
            public void onError(String msg) {
                endLoading();
                ToastUtils.show(msg, ToastUtils.TYPE_ERROR);
            }
        });
    }


    private void updateCar() {
        // The full plate is the prefix label plus the typed part; for example, prefix "津" and
        // "A12345" give "津A12345".
        String plate = cityTv.getText() + plateNo;
        startLoading();
        Map<String, String> params = new HashMap<>();

        // Only fields re-picked on this screen are sent and copied into car. Untouched fields keep
        // the values car arrived with, both on the server side of this request and in the returned
        // bean.
        if (carBrand != null) {
            params.put("brand_id", carBrand.getBrandId() + "");
            car.setBrand_name(carBrand.getBrandName());
        }
        if (carModel != null) {
            params.put("models_id", carModel.getId() + "");
            car.setModel_name(carModel.getModelName());
        }
        if (sizeModel != null) {
            params.put("sizes_id", sizeModel.getId() + "");
            car.setSizes_name(sizeModel.getModelName());
        }
        // cars_id tells the server which car to update. The plate is always sent, even when
        // unchanged.
        params.put("cars_id", car.getId() + "");
        params.put("plate_no", plate);
        car.setPlate_no(plate);

        HttpManager.getExistingInstance().postFormData("app/autos/updates", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                endLoading();
                ToastUtils.show("修改成功");
                Intent intent = new Intent();
                intent.putExtra("bean", car);
                // Hands the edited car back under "bean", so the caller can show the new values
                // without reloading.
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.show(msg, ToastUtils.TYPE_ERROR);
                endLoading();
            }
        });
    }


    /**
     * Reads the typed part and checks it with StringUtils.isPlateNumber. If the check fails it
     * shows an error toast and returns false, so no request is sent.
     */
    private boolean validatePlate() {
        plateNo = plateEt.getText().toString();
        if (!StringUtils.isPlateNumber(plateNo)) {
            ToastUtils.show("请输入正确的车牌号", ToastUtils.TYPE_ERROR);
            return false;
        }
        return true;
    }

    /**
     * Event path for a full car choice. It overwrites carBrand, so a later update sends that brand
     * id, and labels the choice as brand, series and model joined by hyphens.
     */
    public void onEventMainThread(CarChoice event) {
        carBrand = event.getBrand();
        carSeries = event.getSeries();
        selectedModel = event.getModel();
        carNameTv.setText(carBrand.getBrandName() + "-" + carSeries.getSeriesName() + "-" + selectedModel.getModelName());

    }


}
