/*
 * Shows a goods detail page with an ad banner from the server above a list. initData sends the ad
 * request and then builds the list at once. When the reply arrives, the banner is filled with the
 * ad pictures, or with a single empty entry when the request fails or returns no ads. The list
 * holds four EmptyBean rows added in setupRecycler.
 */
package com.valmero.bitmore.activities.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.adapter.HeaderItemAdapter;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.AdBean;
import com.valmero.bitmore.model.EmptyBean;
import com.valmero.bitmore.utils.LogUtil;
import com.valmero.bitmore.utils.RoundImageView;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends BaseActivity {


    RecyclerView recyclerView;
    HeaderItemAdapter adapter;
    private Banner banner;
    List<EmptyBean> goodsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
    }


    /**
     * Besides finding the views, this sizes the banner from the screen width minus 30dp. The width
     * is multiplied by 480 before dividing by 699 so integer division loses less. For example,
     * 1080 px at 3x density gives (1080 − 90) × 480 / 699 = 679 px.
     */
    @Override
    protected void initUi() {
        super.initUi();
        banner = findViewById(R.id.banner_vp);
        recyclerView = findViewById(R.id.rv);

        // keep the banner at a 699:480 aspect ratio of the usable width
        banner.getLayoutParams().height = ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(this, 30.0F)) * 480) / 699;
    }

    @Override
    protected void initData() {
        super.initData();
        // The banner request is only sent here. The list below is ready before the banner callback
        // fills the banner.
        loadBanners();
        setupRecycler();
    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void getIntentData() {

    }

    /**
     * Attaches a vertical LinearLayoutManager and an adapter over goodsList, then adds four
     * EmptyBean items. notifyDataSetChanged follows the additions so the adapter rebinds after the
     * list changed.
     */
    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HeaderItemAdapter(goodsList, new HeaderItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(EmptyBean item, int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        goodsList.add(new EmptyBean());
        goodsList.add(new EmptyBean());
        goodsList.add(new EmptyBean());
        goodsList.add(new EmptyBean());
        adapter.notifyDataSetChanged();

    }


    /**
     * Posts type "1" to the ad endpoint and parses the JSON reply into AdBean items. An error, a
     * null parse or an empty list all end in showBanners(null), so the banner is started in every
     * case.
     */
    private void loadBanners() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        HttpManager.getExistingInstance().postFormData("v_shop/parking/adv", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                List<AdBean> bannerList = JsonUtils.jsonToList(result, new TypeToken<List<AdBean>>() {
                }.getType());
                if (bannerList != null && bannerList.size() > 0) {
                    showBanners(bannerList);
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
     * Both branches set up the banner the same way. Each page gets a RoundImageView from
     * createImageView, which Glide loads with FIT_XY and ic_load_fail1 as placeholder, fallback
     * and error image. start() is called last, after every setting.
     */
    private void showBanners(List<AdBean> bannerList) {
        if (bannerList != null && bannerList.size() > 0) {
            List<String> pictuers = new ArrayList<>();
            // Only each ad's picture is kept, in the order the server listed them.
            for (int i = 0; i < bannerList.size(); i++) {
                pictuers.add(bannerList.get(i).getPicture());
            }

            banner.setImages(pictuers).setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    try {
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.ic_load_fail1)
                                .fallback(R.mipmap.ic_load_fail1)
                                .error(R.mipmap.ic_load_fail1);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(GoodsDetailActivity.this)
                                .load(path)
                                .apply(options)
                                .into(imageView);
                    } catch (Exception e) {
                        // An exception while loading a page is logged and swallowed, leaving that
                        // image view as it was.
                        LogUtil.error("Exception->", e.getMessage(), e);
                    }
                }

                @Override
                public ImageView createImageView(Context context) {
                    return new RoundImageView(context);

                }
            }).setBannerAnimation(com.youth.banner.Transformer.Default).setBannerStyle(1).setDelayTime(3000).setIndicatorGravity(6).start();

        } else {
            // show a single placeholder page when there are no ads
            List<String> pictuers = new ArrayList<>();
            pictuers.add("");

            banner.setImages(pictuers).setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    try {
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.mipmap.ic_load_fail1)
                                .fallback(R.mipmap.ic_load_fail1)
                                .error(R.mipmap.ic_load_fail1);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(GoodsDetailActivity.this)
                                .load(path)
                                .apply(options)
                                .into(imageView);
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
}
