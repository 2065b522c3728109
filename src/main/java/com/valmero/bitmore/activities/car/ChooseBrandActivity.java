/*
 * Loads all car brands grouped under index headings, shows them in one flat list, and lets a
 * letter side bar jump to a heading. bindBrands flattens each group into a String header followed
 * by its CarBrand rows, and records each header's position in mapIndex, which the side bar
 * listener reads. The brand list and the series list each use a MultiTypeAdapter wrapped in a
 * HeaderAwareAdapter, and both layers are given the same backing list. initUi must build both
 * adapters before initListener runs, because initListener attaches click listeners to them. Back,
 * whether the title button or the system key, closes an open drawer before it closes the screen.
 */
package com.valmero.bitmore.activities.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.adapter.HeaderAwareAdapter;
import com.valmero.bitmore.adapters.brand.BrandItemDelegate;
import com.valmero.bitmore.adapters.brand.BrandRightItemDelegate;
import com.valmero.bitmore.adapters.brand.StringItemBinder;
import com.valmero.bitmore.model.BrandList;
import com.valmero.bitmore.model.CarBrand;
import com.valmero.bitmore.model.CarSeries;
import com.valmero.bitmore.model.event.CarChoice;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.SideBar;
import com.valmero.bitmore.widget.multitype.MultiTypeAdapter;
import com.valmero.bitmore.widget.multitype.binder.AdapterBinder;
import com.valmero.bitmore.widget.multitype.listener.OnMultiItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brand picker with an index side bar. Tapping a brand returns it as result "bean" and closes the
 * screen. It also holds a right-hand series drawer and closes itself when a CarChoice event
 * arrives.
 */
public class ChooseBrandActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView brandRv;

    private RecyclerView rightBrandRv;

    private TextView dialogTv;

    private SideBar sideBar;

    /**
     * Set by setupLayoutManager, which only the brand list calls, so side-bar scrolling always
     * acts on the brand list.
     */
    private LinearLayoutManager layoutManager;

    private MultiTypeAdapter brandTypeAdapter;

    private HeaderAwareAdapter brandAdapter;

    /**
     * Mixed list: String entries are group headers and CarBrand entries are selectable rows.
     */
    private List<Object> brandItems = new ArrayList<>();

    /**
     * Maps a header name to that header's position in brandItems. It is not cleared when brands
     * reload, so a repeated name keeps its latest position.
     */
    private Map<String,Integer> mapIndex = new HashMap<>();

    /**
     * Holds only CarSeries entries for the drawer list.
     */
    private List<Object> seriesItems = new ArrayList<>();

    private HeaderAwareAdapter seriesAdapter;

    private MultiTypeAdapter seriesTypeAdapter;

    private View searchLayout;

    private DrawerLayout drawerLayout;

    private SimpleDraweeView rightBrandImage;

    private TextView rightBrandText;

    /**
     * The brand last tapped; it is passed along with a series to ChooseDisplacementActivity.
     */
    private CarBrand selectBrandBean;

    private String brandName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_brand);

    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {

        // isEvent is a BaseActivity flag. It is set here to go with onEventMainThread below, which
        // expects CarChoice posts to reach this activity.
        isEvent = true;
    }

    @Override
    protected void initUi() {

        super.initUi();

        brandRv = (RecyclerView) findViewById(R.id.brand_rv);

        rightBrandRv = (RecyclerView) findViewById(R.id.right_brand_rv);

        drawerLayout = (DrawerLayout) findViewById(R.id.brand_dlayout);

        rightBrandImage = (SimpleDraweeView) findViewById(R.id.right_choose_brand_sdv);

        rightTv = (TextView) findViewById(R.id.right_choose_brand_tv);

        sideBar = (SideBar) findViewById(R.id.sidebar);

        dialogTv = (TextView) findViewById(R.id.dialog);

        rightBrandText = (TextView) findViewById(R.id.right_choose_brand_tv);

        searchLayout = findViewById(R.id.search_llayout);

        // Locked closed, the drawer cannot be swiped open by the user; only openDrawer opens it,
        // from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        setupBrandList();

        setupSeriesList();

    }

    private void setupBrandList() {

        brandTypeAdapter = new MultiTypeAdapter();

        // Headers and brands are told apart by class, so each group name must be a String and each
        // row a CarBrand.
        brandTypeAdapter.register(String.class, new StringItemBinder());
        brandTypeAdapter.register(CarBrand.class, new BrandItemDelegate());

        setupLayoutManager(brandRv);


        // The header-aware wrapper is the adapter the RecyclerView actually shows, while
        // brandTypeAdapter does the per-type binding.
        brandAdapter = new HeaderAwareAdapter(ChooseBrandActivity.this, brandTypeAdapter);

        brandTypeAdapter.setItems(brandItems);

        brandRv.setAdapter(brandAdapter);

        AdapterBinder.create().setAdapter(brandAdapter).setRecyclerView(brandRv).bind();


    }


    private void setupLayoutManager(RecyclerView recyclerView) {
        layoutManager = new LinearLayoutManager(ChooseBrandActivity.this);

        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void initListener() {


        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                    drawerLayout.closeDrawer(Gravity.RIGHT);

                }else {

                    finish();
                }

            }
        });
        searchLayout.setOnClickListener(this);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter with no heading makes mapIndex.get return null. Unboxing that into an
                // int throws, the empty catch swallows it, and position stays -1, so nothing
                // scrolls. Example: group A with three brands, then group B, gives A→0 and B→4, so
                // touching B puts position 4 at the top.
                int position = -1;
                try {
                    //该字母首次出现的位置
                    position = mapIndex.get(s);
                } catch (Exception e) {
                }
                LogUtil.log("ssss",position + s);
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

        brandTypeAdapter.setOnItemClickListener(new OnMultiItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {

                // Header rows are ignored; only brand rows count as a pick.
                if (!(item instanceof String)){

                   onBrandSelected(item);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });


        seriesTypeAdapter.setOnItemClickListener(new OnMultiItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {

                // Drawer rows are CarSeries, and each one opens the model list together with the
                // chosen brand.
                if (!(item instanceof String)){

                    CarSeries carSeries = (CarSeries) item;

                    ChooseDisplacementActivity.start(ChooseBrandActivity.this, carSeries, selectBrandBean );

                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {

                return false;
            }
        });

    }

    @Override
    protected void initData() {

        super.initData();

        titleTv.setText("请选择品牌");

        sideBar.setTextView(dialogTv);

        loadBrands();

    }


    /**
     * Opens the picker with a plain startActivity and no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChooseBrandActivity.class);


        activity.startActivity(intent);
    }


    private void loadBrands() {

        startLoading();


        // Null params means the brand list is requested with no form fields.
        HttpManager.getExistingInstance().postFormData("app/autos/brands", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content, String message) {
                endLoading();
                // The body is parsed as a list of groups, each with a name and its CarBrand
                // children.
                List<BrandList> items = JsonUtils.jsonToList(content, new TypeToken<List<BrandList>>() {
                }.getType());

                bindBrands(items);

            }

            @Override
            public void onError(String error) {
                endLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);

            }
        });

    }

    private void bindBrands(List<BrandList> brands) {

        // Clears before refilling, so a reload does not append to old rows. Null or empty input
        // leaves the list empty, and the adapters still refresh.
        if (brandItems.size() > 0) {
            brandItems.clear();
        }

        if (brands != null && brands.size() > 0) {

            for (int i = 0; i < brands.size(); i++) {

                // The key is the header's index before the header is added, which is exactly where
                // the header lands. Each group's children must be non-null, since their size is
                // read without a check.
                mapIndex.put(brands.get(i).getName(), brandItems.size());

                brandItems.add(brands.get(i).getName());

                List<CarBrand> carBrands = brands.get(i).getChildren();

                for (int j = 0; j < carBrands.size(); j++){

                    brandItems.add(carBrands.get(j));

                }


            }
        }

        refreshBrandAdapters();
    }


    private void refreshBrandAdapters() {
        brandTypeAdapter.setItems(brandItems);
        brandAdapter.setItems(brandItems);
        brandTypeAdapter.notifyDataSetChanged();
        brandAdapter.notifyDataSetChanged();


    }

    private void openDrawer(){

        drawerLayout.openDrawer(Gravity.RIGHT);
    }


    /**
     * Built the same way as the brand list, but with its own vertical LinearLayoutManager, so the
     * shared layoutManager field keeps pointing at the brand list.
     */
    private void setupSeriesList(){

        seriesTypeAdapter = new MultiTypeAdapter();

        seriesTypeAdapter.register(String.class, new StringItemBinder());
        seriesTypeAdapter.register(CarSeries.class, new BrandRightItemDelegate());
        rightBrandRv.setLayoutManager(new LinearLayoutManager(ChooseBrandActivity.this, LinearLayoutManager.VERTICAL, false));


        seriesAdapter = new HeaderAwareAdapter(ChooseBrandActivity.this, seriesTypeAdapter);

        seriesTypeAdapter.setItems(seriesItems);

        rightBrandRv.setAdapter(seriesAdapter);

        AdapterBinder.create().setAdapter(seriesAdapter).setRecyclerView(rightBrandRv).bind();

    }


    /**
     * Only CarBrand items are accepted. The brand is stored, returned as "bean" with RESULT_OK,
     * and the screen finishes right after.
     */
    private void onBrandSelected(Object brandBean) {

        if (brandBean instanceof CarBrand){

            selectBrandBean = (CarBrand) brandBean;

            brandName = selectBrandBean.getBrandName();


            Intent intent = new Intent();

            intent.putExtra("bean",selectBrandBean);

            setResult(RESULT_OK,intent);

            finish();

        }



    }

    /**
     * Fetches the series for a brand id. On success it opens the drawer before filling it, so the
     * rows update inside the already open drawer.
     */
    private void loadSeries(String id){

        startLoading();

        Map<String, String> params = new HashMap<>();

        params.put("brand_id", id);

        HttpManager.getExistingInstance().postFormData("app/autos/series", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content, String message) {
                endLoading();

                openDrawer();

                List<CarSeries> carSeries = JsonUtils.jsonToList(content, new TypeToken<List<CarSeries>>() {
                }.getType());

                bindSeries(carSeries);

            }

            @Override
            public void onError(String error) {
                endLoading();
                ToastUtils.show(error, ToastUtils.TYPE_ERROR);
            }
        });


    }


    private void bindSeries(List<CarSeries> series) {

        // Follows the same clear-then-fill rule as bindBrands: null or empty input shows an empty
        // drawer list.
        if (seriesItems.size() > 0) {

            seriesItems.clear();
        }

        if (series != null && series.size() > 0) {

            seriesItems.addAll(series);

        }

        refreshSeriesAdapters();

    }


    private void refreshSeriesAdapters() {
        seriesTypeAdapter.setItems(seriesItems);
        seriesAdapter.setItems(seriesItems);
        seriesTypeAdapter.notifyDataSetChanged();
        seriesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){



        }

    }

    /**
     * Works like the title back button: an open right drawer is closed first, and the screen
     * stays.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);

        }else {

            finish();
        }
    }

    /**
     * ChooseDisplacementActivity posts CarChoice when a model is picked. Finishing here
     * closes the brand screen as well, so the whole picking chain ends at once.
     */
    public void onEventMainThread(CarChoice choice) {

        finish();
    }

}
