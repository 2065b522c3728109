/*
 * Collects a new car's brand, model, size, plate prefix, plate text and default flag, then posts
 * them to app/autos/creates. Brand, model and size come back from ChooseBrandActivity or
 * ChooseModelActivity through onActivityResult under request codes 3, 1 and 2. The brand can also
 * arrive in a CarChoice event, which overwrites it, and the prefix comes from CityPopup. confirm
 * runs checkInput, which also caches the plate text in plateNo, and only then createCar, which
 * builds the form from the picked objects and plateNo. On success the screen closes; on failure it
 * stays open and shows the error.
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

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

    private View chooseCarLayout, chooseModelLayout, chooseSizeLayout;
    private TextView carBrandTv, modelTv, sizeTv, cityTv, defaultTv;
    private EditText plateEt;
    /**
     * Set only by results 1 and 2 from ChooseModelActivity. Both are CarModel objects, and
     * checkInput requires each to be non-null before createCar reads its id.
     */
    CarModel carModel, carSize;
    private CarBrand selectedBrand;
    private CarSeries selectedSeries;
    /**
     * Together with selectedSeries, this is filled only by onEventMainThread and used only to
     * build the brand label.
     */
    private CarModel selectedModel;

    /**
     * checkInput writes this from the plate field and createCar reads it, so confirm has to call
     * them in that order.
     */
    private String plateNo;

    private CityPopup cityPicker;

    /**
     * Prefix characters offered in the city popup; initData copies them into provinceList because
     * the popup takes a List.
     */
    private String[] provinces = {"京", "津", "沪", "渝", "巴", "蒙", "新", "藏", "宁", "桂", "港", "澳", "黑", "吉", "辽", "晋", "冀",
            "青", "鲁", "豫", "苏", "皖", "浙", "闽", "赣", "湘", "鄂", "粤", "琼", "甘", "陇", "陕", "秦", "贵", "黔", "云", "滇", "川",
            "蜀"};
    private List<String> provinceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {
        // The only config step turns on the base-class isEvent flag; the CarChoice handler
        // onEventMainThread is declared below.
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
        // The default toggle starts selected, so a car is sent with if_default 1 unless the user
        // taps it off.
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

        // The popup writes the chosen prefix straight into cityTv, and createCar later puts that
        // text in front of the plate.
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
            // Request codes 3, 1 and 2 must match the cases in onActivityResult. Model and size
            // use the same picker and are told apart by the type extra "1" or "2".
            case R.id.choose_car_ll:
                intent.setClass(AddCarActivity.this, ChooseBrandActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.choose_model_ll:
                intent.setClass(AddCarActivity.this, ChooseModelActivity.class);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1);
                break;
            case R.id.choose_size_ll:
                intent.setClass(AddCarActivity.this, ChooseModelActivity.class);
                intent.putExtra("type", "2");
                startActivityForResult(intent, 2);
                break;
            case R.id.city_choose_tv:
                cityPicker.show(provinceList, v);
                break;
            case R.id.moren_tv:
                // Flips the selected state, which createCar turns into if_default "1" or "0".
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
        // A cancelled picker returns another result code and leaves the earlier choice and label
        // unchanged. Each picked object is read from the "bean" extra.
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
        // Paired with endLoading in both callbacks, so the loading state is cleared however the
        // request ends.
        startLoading();
        // Prefix plus typed plate: prefix 京 and input A12345 give 京A12345.
        String plateR = cityTv.getText() + plateNo;
        Map<String, String> params = new HashMap<>();
        // These reads rely on checkInput having rejected a null brand, model or size.
        params.put("brand_id", "" + selectedBrand.getBrandId());
        params.put("sizes_id", carSize.getId() + "");
        params.put("models_id", carModel.getId() + "");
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
                ToastUtils.show("添加成功");
                finish();
            }

            @Override
            public void onError(String error) {
                endLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
            }
        });
    }

    /**
     * Checks run in the order brand, model, size, plate. The first failure shows its toast and
     * returns false, so each tap shows at most one message.
     */
    private boolean checkInput() {
        plateNo = plateEt.getText().toString();
        if (selectedBrand == null) {
            ToastUtils.show("请选择车辆", ToastUtils.TYPE_ERROR);
            return false;
        }
        if (carModel == null) {
            ToastUtils.show("请选择车型", ToastUtils.TYPE_ERROR);
            return false;
        }
        if (carSize == null) {
            ToastUtils.show("请选择尺寸", ToastUtils.TYPE_ERROR);
            return false;
        }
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
        // Replaces any brand picked through result 3 and shows the three names joined by hyphens,
        // e.g. Brand-Series-Model.
        carBrandTv.setText(selectedBrand.getBrandName() + "-" + selectedSeries.getSeriesName() + "-" + selectedModel.getModelName());
    }

}
