/*
 * Shows the models of one car series, which is passed in with its brand as serialized extras, in a
 * single RecyclerView page hosted by a NoScrollViewpager. initData requests the models by series
 * id. It fills a list that the adapter was built with, so clearing it, refilling it and calling
 * notifyDataSetChanged is enough to redraw. A tap hands the result on and then finishes this
 * screen.
 */
package com.valmero.bitmore.activities.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.adapters.brand.DisplacementAdapter;
import com.valmero.bitmore.adapters.brand.PageAdapter;
import com.valmero.bitmore.model.CarBrand;
import com.valmero.bitmore.model.CarModel;
import com.valmero.bitmore.model.CarSeries;
import com.valmero.bitmore.model.event.CarChoice;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.NoScrollViewpager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the models for one series from "app/autos/models". Picking one posts CarChoice(brand,
 * series, model) on the EventBus instead of returning an activity result.
 */
public class ChooseDisplacementActivity extends BaseActivity {

    /**
     * Extra keys shared by start and getIntentData, so launching through start keeps the keys
     * matched.
     */
    public static final String EXTRA_SERIES_BEAN = "brandSeriesListBean";

    public static final String EXTRA_BRAND_BEAN = "brandBean";

    private TextView seriesNameTv;
    private NoScrollViewpager viewPager;
    private RecyclerView displacementRv;
    private DisplacementAdapter displacementAdapter;
    private List<CarModel> displacementItems = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();

    private CarSeries series;

    private CarBrand brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displacement);


    }

    @Override
    protected void getIntentData() {

        // series must be present, since initData reads its name and id without a null check.
        series = (CarSeries) getIntent().getSerializableExtra(EXTRA_SERIES_BEAN);

        brand = (CarBrand) getIntent().getSerializableExtra(EXTRA_BRAND_BEAN);


    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void initUi() {

        super.initUi();

        seriesNameTv = (TextView) findViewById(R.id.brand_series_tv);

        viewPager = (NoScrollViewpager) findViewById(R.id.displacement_vp);

        LayoutInflater inflater = getLayoutInflater();

        inflater = LayoutInflater.from(ChooseDisplacementActivity.this);

        // The page is inflated without a parent, then added both to the pager and to pageViews,
        // the only page the PageAdapter serves.
        View pageView = inflater.inflate(R.layout.item_displacement_vp, null);

        displacementRv = (RecyclerView) pageView.findViewById(R.id.displacement_rv);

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

        // Title reads 选择车型 (choose model).
        titleTv.setText("选择车型");


                loadDisplacements();


        seriesNameTv.setText(series.getSeriesName());

    }

    private void setupAdapters() {


        PageAdapter pageAdapter = new PageAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);



        displacementRv.setLayoutManager(new LinearLayoutManager(ChooseDisplacementActivity.this, LinearLayoutManager.VERTICAL, false));
        displacementAdapter = new DisplacementAdapter(displacementItems, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                CarModel displacementBean = (CarModel) item;


                // All three parts of the pick travel in one CarChoice. No activity result is set,
                // so only EventBus subscribers see the choice.
                EventBus.getDefault().post(new CarChoice(brand,series,displacementBean));

                finish();
            }
        });

        displacementRv.setAdapter(displacementAdapter);

    }


    private void loadDisplacements() {

        Map<String, String> map = new HashMap<>();

        // The series id is sent as a decimal string form field.
        map.put("series_id", series.getSeriesId() + "");

        startLoading();

        HttpManager.getExistingInstance().postFormData("app/autos/models", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content, String message) {
                endLoading();
                List<CarModel> items = JsonUtils.jsonToList(content, new TypeToken<List<CarModel>>() {
                }.getType());

                bindDisplacements(items);

            }

            @Override
            public void onError(String error) {
                endLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);

            }
        });
    }

    /**
     * Replaces the contents of the list the adapter was built with, rather than swapping the list.
     * The parsed list must be non-null, since addAll on null throws.
     */
    private void bindDisplacements(List<CarModel> displacementBeen) {

        if (displacementItems.size() > 0) {
            displacementItems.clear();
        }

            displacementItems.addAll(displacementBeen);


        displacementAdapter.notifyDataSetChanged();

    }


    /**
     * Carries the series and the brand under the two extra keys, and the launching activity gets
     * no result back.
     */
    public static void start(Activity activity, CarSeries series,CarBrand brand) {

        Intent intent = new Intent(activity, ChooseDisplacementActivity.class);
        intent.putExtra(EXTRA_SERIES_BEAN, series);
        intent.putExtra(EXTRA_BRAND_BEAN,brand);
        activity.startActivity(intent);
    }

}
