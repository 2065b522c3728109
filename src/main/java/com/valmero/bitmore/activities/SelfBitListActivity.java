/*
 * Shows the signed-in user's private parking spots in a pull-to-refresh list under an image
 * banner. initUi sizes the banner, prepares the refresh layout and the recycler, then requests
 * banner ads once. Every onResume starts a refresh, which the layout passes to
 * onBGARefreshLayoutBeginRefreshing and on to loadData. loadData posts the stored token, replaces
 * the shared items list with the returned spots, redraws both adapters and ends the refresh.
 * Tapping a spot forwards it to MineControlPickActivity, and load-more is declined, so the list is
 * never paged.
 */
package com.valmero.bitmore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.adapters.order.TitleItemDelegate;
import com.valmero.bitmore.adapter.ObjectListWrapperAdapter;
import com.valmero.bitmore.adapter.SelfBitDelegate;
import com.valmero.bitmore.model.AdBean;
import com.valmero.bitmore.model.SpotCategory;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.utils.RoundImageView;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.widget.multitype.MultiTypeAdapter;
import com.valmero.bitmore.widget.multitype.binder.AdapterBinder;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfBitListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout refreshLayout;    // 下拉刷新组件
    private RecyclerView recyclerView;

    private Banner banner;

    private MultiTypeAdapter multiTypeAdapter;      // recyclerView适配
    private ObjectListWrapperAdapter rvAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * The one list handed to multiTypeAdapter in setupRecycler and refilled in place by loadData,
     * so the adapters keep pointing at the same object.
     */
    private List<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_bit_list);

    }

    @Override
    protected void doConfig()
    {
    }

    @Override
    protected void initUi() {
        super.initUi();

        refreshLayout = (BGARefreshLayout) findViewById(R.id.srlayout);
        recyclerView = (RecyclerView) findViewById(R.id.right_rv);

        banner = findViewById(R.id.banner_vp);
        // Height is one third of the screen width less 30dp, in integer pixels: on a
        // 1080-pixel-wide screen where 30dp is 90 pixels, height is (1080 - 90) * 1 / 3 = 330.
        banner.getLayoutParams().height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(this, 30)) * 1 / 3;

        setupRefreshView();
        setupRecycler();

        // Banners load once per creation, while the spot list reloads on every resume.
        loadBanners();
    }

    @Override
    protected void initListener() {
        super.initListener();

        refreshLayout.setDelegate(this);
    }

    @Override
    protected void getIntentData() {
    }

    private void loadBanners() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        HttpManager.getExistingInstance().postFormData("v_shop/parking/adv", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                List<AdBean> adList = JsonUtils.jsonToList(result, new TypeToken<List<AdBean>>() {
                }.getType());
                // A null list from an unparseable body, an empty list and a network error all fall
                // back to the placeholder banner, so each outcome still starts the banner.
                if (adList != null && adList.size() > 0) {
                    showBanners(adList);
                } else {
                    showBanners(null);
                }
            }

            @Override
            public void onError(String msg) {
                showBanners(null);
            }
        });
    }

    /**
     * Fills the banner from the ads' picture URLs in list order, or with a single blank entry when
     * there are none; both branches use the same loader and settings.
     */
    private void showBanners(List<AdBean> aBeans) {
        if (aBeans != null && aBeans.size() > 0) {
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < aBeans.size(); i++) {
                AdBean aBean = aBeans.get(i);
                urls.add(aBean.getPicture());
            }

            // Each slide is a RoundImageView filled by Glide, and slides advance every 3000 ms.
            banner.setImages(urls).setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    try {
                        // Placeholder, fallback and error all use the same failure drawable, so a
                        // missing or broken picture looks the same as one still loading.
                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_load_fail2)
                                .fallback(R.mipmap.ic_load_fail2)
                                .error(R.mipmap.ic_load_fail2);
                        // FIT_XY stretches the picture to fill the slide, ignoring its aspect
                        // ratio.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Binding Glide to the activity ties the request to the activity's
                        // lifecycle.
                        Glide.with(SelfBitListActivity.this).load(path).apply(options).into(imageView);
                    } catch (Exception e) {
                        // An exception from one load is logged here instead of being thrown out of
                        // displayImage.
                        LogUtil.error("Exception->", e.getMessage(), e);
                    }
                }

                @Override
                public ImageView createImageView(Context context) {
                    return new RoundImageView(context);
                }
            }).setBannerAnimation(com.youth.banner.Transformer.Default)
                    .setBannerStyle(1)
                    .setDelayTime(3000)
                    .setIndicatorGravity(6)
                    .start();

        } else {

            // The single blank entry gives the banner one slide instead of none.
            List<String> urls = new ArrayList<>();
            urls.add("");
            banner.setImages(urls).setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    try {
                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_load_fail2)
                                .fallback(R.mipmap.ic_load_fail2)
                                .error(R.mipmap.ic_load_fail2);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(SelfBitListActivity.this).load(path).apply(options).into(imageView);
                    } catch (Exception e) {
                        LogUtil.error("Exception->", e.getMessage(), e);
                    }
                }

                @Override
                public ImageView createImageView(Context context) {
                    return new RoundImageView(context);
                }
            }).setBannerAnimation(com.youth.banner.Transformer.Default)
                    .setBannerStyle(1)
                    .setDelayTime(3000)
                    .setIndicatorGravity(6)
                    .start();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the spot list every time the screen comes back into view, such as after
        // returning from MineControlPickActivity; this reaches loadData only through the delegate
        // set in initListener.
        refreshLayout.beginRefreshing();
    }


    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        multiTypeAdapter = new MultiTypeAdapter();
        // Rows are dispatched by class: SpotCategory uses TitleItemDelegate and ParkingLocation
        // uses SelfBitDelegate; loadData adds only ParkingLocation objects.
        multiTypeAdapter.register(SpotCategory.class, new TitleItemDelegate());
        multiTypeAdapter.register(ParkingLocation.class, new SelfBitDelegate(new SelfBitDelegate.ItemClickListener() {
            @Override
            public void onItemClick(ParkingLocation parkingLocation, int position) {
                Log.e("item->", parkingLocation.toString());

                // Reuses the intent that opened this screen, so its extras travel on to
                // MineControlPickActivity together with the tapped spot under "bean".
                Intent intent = getIntent();
                intent.setClass(SelfBitListActivity.this, MineControlPickActivity.class);
                intent.putExtra("bean", parkingLocation);
                startActivity(intent);
            }
        }));

        // The RecyclerView displays this wrapper, not multiTypeAdapter directly, which is why
        // refreshList updates both.
        rvAdapter = new ObjectListWrapperAdapter(this, multiTypeAdapter);

        multiTypeAdapter.setItems(this.items);
        recyclerView.setAdapter(rvAdapter);
        AdapterBinder.create().setAdapter(rvAdapter).setRecyclerView(recyclerView).bind();
    }

    private void setupRefreshView() {
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
    }

    @Override
    protected void initData() {
        super.initData();
        titleTv.setText("私人车位");
    }

    private void loadData() {
        // Only the token is sent, with no page or size.
        UserInfo info = UserStore.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("token", info.getToken());
        HttpManager.getExistingInstance().postFormData("v_shop/personal/lists", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                List<ParkingLocation> beans = JsonUtils.jsonToList(result, new TypeToken<List<ParkingLocation>>() {
                }.getType());
                // Clearing first makes a refresh replace the list instead of appending; an empty
                // or unparseable response leaves the list empty.
                items.clear();
                if (beans != null && beans.size() > 0) {
                    items.addAll(beans);
                }

                refreshList();
                finishRefresh();
            }

            @Override
            public void onError(String msg) {
                // On failure the previous items stay on screen and only the refresh indicator is
                // stopped.
                finishRefresh();
            }
        });
    }

    private void refreshList() {
        // Both adapters are pointed at the same list and notified, since each keeps its own
        // reference to the items.
        multiTypeAdapter.setItems(items);
        rvAdapter.setItems(items);
        rvAdapter.notifyDataSetChanged();
        multiTypeAdapter.notifyDataSetChanged();
    }

    private void finishRefresh() {
        // Ending both states stops the indicator whichever gesture started the request.
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Returning false tells the layout there is nothing more to load, so no paging request is
        // made.
        return false;
    }
}
