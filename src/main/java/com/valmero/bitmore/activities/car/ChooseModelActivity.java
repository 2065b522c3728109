/*
 * Lets the user pick either a car model or a size from one list, depending on the "type" extra,
 * and returns the picked CarModel to the caller as the activity result "bean". The same type test
 * chooses the title, the endpoint and the field shown in each row. The page setup matches the
 * displacement list: one inflated RecyclerView page inside a NoScrollViewpager.
 */
package com.valmero.bitmore.activities.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.adapters.brand.DisplacementAdapter;
import com.valmero.bitmore.adapters.brand.PageAdapter;
import com.valmero.bitmore.model.CarModel;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.NoScrollViewpager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseModelActivity extends BaseActivity {

    private NoScrollViewpager viewPager;
    private RecyclerView modelRv;
    private DisplacementAdapter modelAdapter;
    private List<CarModel> modelItems = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();

    /**
     * Compared with "1".equals, so a null value falls into the size branch without throwing.
     */
    private String modelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model);

    }

    @Override
    protected void getIntentData() {

        modelType = getIntent().getStringExtra("type");


    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void initUi() {

        super.initUi();

        viewPager = (NoScrollViewpager) findViewById(R.id.displacement_vp);

        LayoutInflater inflater = getLayoutInflater();

        inflater = LayoutInflater.from(ChooseModelActivity.this);

        // The page is inflated without a parent and becomes the single page of the PageAdapter
        // through pageViews.
        View pageView = inflater.inflate(R.layout.item_displacement_vp, null);

        modelRv = (RecyclerView) pageView.findViewById(R.id.displacement_rv);

        pageViews.add(pageView);

        viewPager.addView(pageView);


        setupAdapters();

    }

    @Override
    protected void initListener() {

        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

    }

    @Override
    protected void initData() {

       // Title is 选择车型 (choose model) for type "1" and 选择尺寸 (choose size) otherwise.
       if ("1".equals(modelType)){

           titleTv.setText("选择车型");

       }else {

           titleTv.setText("选择尺寸");

       }


                loadModels();

    }

    private void setupAdapters() {


        PageAdapter pageAdapter = new PageAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);



        modelRv.setLayoutManager(new LinearLayoutManager(ChooseModelActivity.this, LinearLayoutManager.VERTICAL, false));
        modelAdapter = new DisplacementAdapter(modelItems, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                CarModel displacementBean = (CarModel) item;

                Intent intent = new Intent();

                // The caller reads the choice from the "bean" extra on RESULT_OK.
                intent.putExtra("bean",displacementBean);

                setResult(RESULT_OK,intent);

                finish();
            }
        });

        modelRv.setAdapter(modelAdapter);

    }


    private void loadModels() {

        // Posted empty, so neither endpoint receives any form fields.
        Map<String, String> map = new HashMap<>();

        startLoading();


        String Url;

        // modelsV2 serves models and sizes serves everything else; both responses are parsed into
        // CarModel.
        if ("1".equals(modelType)){

            Url = "app/autos/modelsV2";
        }else {

            Url = "app/autos/sizes";
        }

        HttpManager.getExistingInstance().postFormData(Url, map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content, String message) {
                endLoading();
                // The parsed list must be non-null, because both branches read it without a check.
                List<CarModel> items = JsonUtils.jsonToList(content, new TypeToken<List<CarModel>>() {
                }.getType());


                if ("1".equals(modelType)){

                    bindModels(items);

                }else {

                    // size entries are shown through the model name field
                    for (int i = 0; i < items.size(); i++){

                        // Overwrites modelName in place, so a size returned to the caller carries
                        // the size name in its modelName field.
                        items.get(i).setModelName(items.get(i).getSizeName());

                    }

                    bindModels(items);

                }

            }

            @Override
            public void onError(String error) {
                endLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);

            }
        });
    }

    /**
     * Refills the list the adapter was built with and notifies the adapter; an empty response
     * clears the list.
     */
    private void bindModels(List<CarModel> modelBeen) {

        if (modelItems.size() > 0) {
            modelItems.clear();
        }

        modelItems.addAll(modelBeen);


        modelAdapter.notifyDataSetChanged();

    }

}
