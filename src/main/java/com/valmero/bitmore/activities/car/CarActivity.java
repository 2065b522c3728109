/*
 * Shows the user's cars in a pull-to-refresh list, with an ad banner above it. Each onResume
 * starts a refresh, which the layout reports to onBGARefreshLayoutBeginRefreshing, which calls
 * loadCars. loadCars replaces carList with the server's list, sets the add-car header again,
 * notifies the adapter and calls endRefresh, which decides whether the empty view shows. Banners
 * load once from initData and fall back to a single slide when none arrive. Tapping a car opens
 * CarDetailActivity with that CarInfo, and a CountFlag event closes the screen.
 */
package com.valmero.bitmore.activities.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.adapter.CarAdapter;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.model.AdBean;
import com.valmero.bitmore.model.CarInfo;
import com.valmero.bitmore.model.event.CountFlag;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.RoundImageView;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Banner banner;

    /**
     * The backing list is shared with CarAdapter. loadCars changes it in place and then notifies
     * the adapter, so the field must not be reassigned.
     */
    private List<CarInfo> carList = new ArrayList<>();

    private CarAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
    }

    @Override
    protected void initUi() {
        super.initUi();
        refreshLayout = (BGARefreshLayout) findViewById(R.id.srlayout);
        banner = (Banner) findViewById(R.id.banner_vp);
        recyclerView = (RecyclerView) findViewById(R.id.rv);

        emptyView = findViewById(R.id.empty_llayout);
        // Keeps a 686:240 shape over the screen width minus 30dp, multiplying before dividing so
        // integer division loses little. Example: a 1080px screen at 3x density gives (1080 - 90)
        // * 240 / 686 = 346px.
        banner.getLayoutParams().height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(this, 30)) * 240 / 686;
        initAdapter();
        initRefreshViewHolder();
        this.titleTv.setText("爱车");
    }

    @Override
    protected void initListener() {
        super.initListener();
        refreshLayout.setDelegate(this);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty view takes the same path as a pull: refresh, then loadCars.
                refreshLayout.beginRefreshing();
            }
        });
    }

    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CarAdapter(this, carList, new OnItemClickListener() {

            @Override
            public void onItemClick(View v, Object data, int pos) {
                Intent intent = new Intent(CarActivity.this, CarDetailActivity.class);
                // The cast picks the putExtra overload for the CarInfo type, and CarDetailActivity
                // reads it back under the key carBean.
                intent.putExtra("carBean", (CarInfo) data);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshViewHolder() {
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
    }

    private void loadCars() {
        // Hidden while loading; endRefresh shows it again if the result is empty.
        emptyView.setVisibility(View.GONE);
        HttpManager.getExistingInstance().postFormData("app/autos/lists", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                List<CarInfo> list = null;
                // A parse failure is swallowed and leaves list null, so the screen then shows no
                // cars and the empty view.
                try {
                    list = JsonUtils.jsonToList(response, new TypeToken<List<CarInfo>>() {
                    }.getType());
                } catch (Exception e) {
                }
                // Cleared first so that a refresh replaces the list instead of appending to it.
                carList.clear();
                if (list != null && list.size() > 0) {
                    carList.addAll(list);
                }
                // A new header is inflated and set on every successful load. Its add_car_view
                // opens AddCarActivity, and the onResume refresh reloads the list on return.
                View view = LayoutInflater.from(CarActivity.this).inflate(R.layout.layout_add_car, recyclerView, false);
                adapter.setHeaderView(view);
                view.findViewById(R.id.add_car_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CarActivity.this, AddCarActivity.class);
                        startActivity(intent);
                    }
                });
                adapter.notifyDataSetChanged();
                endRefresh();
            }

            @Override
            public void onError(String error) {
                // On failure carList keeps its previous contents; only the refresh indicator stops
                // and the empty view is updated.
                endRefresh();
            }
        });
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
        // Only banners load here; cars load through the refresh that onResume starts.
        loadBanners();
    }

    /**
     * 加载广告
     */
    private void loadBanners() {
        Map<String, String> params = new HashMap<>();
        // Sends type "3" to the ad endpoint. An empty or missing list and a network error both end
        // in setBanners(null).
        params.put("type", "3");
        HttpManager.getExistingInstance().postFormData("v_shop/parking/adv", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String response, String msg) {
                List<AdBean> adList = JsonUtils.jsonToList(response, new TypeToken<List<AdBean>>() {
                }.getType());
                if (adList != null && adList.size() > 0) {
                    setBanners(adList);
                } else {
                    setBanners(null);
                }
            }

            @Override
            public void onError(String error) {
                setBanners(null);
            }
        });
    }

    private void setBanners(List<AdBean> bannerList) {
        // With ads present, each ad's picture URL becomes one slide in list order.
        if (bannerList != null && bannerList.size() > 0) {
            List<String> localImages = new ArrayList<>();
            for (int i = 0; i < bannerList.size(); i++) {
                localImages.add(bannerList.get(i).getPicture());
            }
            // Slides change every 3000 ms. The loader loads each URL with Glide into a
            // RoundImageView stretched with FIT_XY, and the placeholder, fallback and error images
            // are all ic_load_fail2.
            banner.setImages(localImages).setImageLoader(new ImageLoader() {

                @Override
                public void displayImage(Context context, Object obj, ImageView imageView) {
                    try {
                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_load_fail2)
                                .fallback(R.mipmap.ic_load_fail2).error(R.mipmap.ic_load_fail2);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(CarActivity.this).load(obj).apply(options).into(imageView);
                    } catch (Exception e) {
                        // A loading failure is only logged, so one bad slide doesn't stop the
                        // banner.
                        LogUtil.error("Exception->", e.getMessage(), e);
                    }
                }

                @Override
                public ImageView createImageView(Context context) {
                    return new RoundImageView(context);
                }
            }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
        } else {
            List<String> localImages = new ArrayList<>();
            // A one-item list keeps the banner to a single slide when there are no ads, using the
            // same loader settings as above.
            localImages.add("");
            banner.setImages(localImages).setImageLoader(new ImageLoader() {

                @Override
                public void displayImage(Context context, Object obj, ImageView imageView) {
                    try {
                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_load_fail2)
                                .fallback(R.mipmap.ic_load_fail2).error(R.mipmap.ic_load_fail2);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(CarActivity.this).load(obj).apply(options).into(imageView);
                    } catch (Exception e) {
                        LogUtil.error("Exception->", e.getMessage(), e);
                    }
                }

                @Override
                public ImageView createImageView(Context context) {
                    return new RoundImageView(context);
                }
            }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();
        }
    }

    private void endRefresh() {
        // An empty list shows the empty view, whose tap retries.
        emptyView.setVisibility(carList.isEmpty() ? View.VISIBLE : View.GONE);
        // Exceptions from stopping the refresh or load-more indicators are swallowed, so
        // endRefresh always returns normally.
        try {

            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false means load-more never starts; all cars come from one request.
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadCars();
    }

    public void onEventMainThread(CountFlag countFlag) {
        // Any CountFlag event closes this screen.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh runs on every resume, including the first, so a car added in AddCarActivity
        // shows up on return.
        refreshLayout.beginRefreshing();
    }

}
