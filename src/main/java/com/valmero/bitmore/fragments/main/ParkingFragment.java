/*
 * Runs a parking screen with an auto-rotating banner, the nearest parking lot, and a two-pane list
 * in which the left menu filters that lot's spaces on the right. Each resume restarts the banner
 * timer and posts the cached location to find the nearest lot. Its success handler stores
 * nearestParking and starts a pull-to-refresh, whose delegate callback loads the lot's spaces into
 * allParkingItems. filterRightItems copies the subset chosen by menuPosition into rightItems, and
 * refreshAdapters pushes that list to the adapters. The banner timer runs on its own thread and
 * hands each page change to a Handler, sharing bannerIndex with the page listener under a lock on
 * bannerPager.
 */
package com.valmero.bitmore.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.wmore.app.R;
import com.valmero.bitmore.activities.ParkingCarActivity;
import com.valmero.bitmore.activities.ParkingListActivity;
import com.valmero.bitmore.activities.map.image.ShowMapActivity;
import com.valmero.bitmore.adapter.ObjectListWrapperAdapter;
import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.adapters.order.HeaderPagerAdapter;
import com.valmero.bitmore.adapters.order.ParkingSpotDelegate;
import com.valmero.bitmore.adapters.order.MenuAdapter;
import com.valmero.bitmore.adapters.order.TitleItemDelegate;
import com.valmero.bitmore.fragments.BaseFragment;
import com.valmero.bitmore.model.SpotCategory;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.model.event.LocationCache;
import com.valmero.bitmore.model.order.ParkingLocation;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.ToastUtils;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.valmero.bitmore.widget.multitype.MultiTypeAdapter;
import com.valmero.bitmore.widget.multitype.binder.AdapterBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ParkingFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private BGARefreshLayout refreshLayout;

    private ViewPager bannerPager;
    private RecyclerView menuRecycler;
    private RecyclerView rightRecycler;
    private TextView mapTv;
    private TextView parkingNameTv;
    private TextView parkingDistanceTv;
    private TextView moreTv;

    private HeaderPagerAdapter bannerAdapter;
    private MenuAdapter menuAdapter;
    private ObjectListWrapperAdapter rightAdapter;
    private MultiTypeAdapter typeAdapter;

    /**
     * Banner pages. The third repeats the first picture, so jumping from the last page back to
     * page 0 shows the same image.
     */
    private List<View> bannerViews = new ArrayList<>();
    /**
     * Current banner page. The timer thread and onPageSelected both write it inside synchronized
     * (bannerPager).
     */
    private int bannerIndex = 0;
    /**
     * At most one scheduler is live: startBannerTimer shuts down the old one before making a new
     * one, and onPause and onDestroy shut it down.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Maps a menu category's protypename to the right-list row that a menu tap scrolls to.
     */
    private Map<String, Integer> categoryPositions = new HashMap<>();
    private List<SpotCategory> menuItems = new ArrayList<>();
    private List<Object> rightItems = new ArrayList<>();
    /**
     * The full unfiltered result of the last loadParkingList; rightItems is rebuilt from it on
     * each filter change.
     */
    private List<Object> allParkingItems = new ArrayList<>();  // 保存所有停车场数据
    /**
     * Set by loadNearestParking and null until a reply parses. loadParkingList, openMap and the
     * spot click all read it.
     */
    ParkingLot nearestParking;
    /**
     * Selected menu index: 0 shows every space, 1 those whose show_type is not 1, and 2 those
     * whose show_type is 1.
     */
    private int menuPosition = 0;


    private LinearLayoutManager rightLayoutManager;
    private View emptyLayout;

    /**
     * Created on the thread that constructs the fragment, so messages sent from the scheduler
     * thread are handled on that thread's looper. The message carries nothing; the target page is
     * read from bannerIndex.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bannerPager.setCurrentItem(bannerIndex);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_parking, null);
        refreshLayout = view.findViewById(R.id.srlayout);
        // The refresh header is attached as soon as the view is inflated.
        setupRefresh();

        return view;
    }

    @Override
    protected void initData() {
        // The adapters need bannerPager and both RecyclerViews, so initView must have run first;
        // loadBanners then needs bannerAdapter to exist.
        setupAdapters();
        loadBanners();
    }

    @Override
    protected void initView(View v) {
        bannerPager = v.findViewById(R.id.banner_vp);
        menuRecycler = v.findViewById(R.id.rv);
        mapTv = v.findViewById(R.id.map_tv);
        rightRecycler = v.findViewById(R.id.right_rv);
        emptyLayout =  v.findViewById(R.id.empty_llayout);
        parkingNameTv = v.findViewById(R.id.parking_name_tv);
        parkingDistanceTv = v.findViewById(R.id.parking_distance_tv);
        moreTv = v.findViewById(R.id.more_tv);
        // Banner height is screen width times 151/850: a 1080 px wide screen gives 1080 * 151 /
        // 850 = 191 px after integer division.
        bannerPager.getLayoutParams().height = (ScreenUtils.getScreenWidth() * 151 / 850);
    }

    private void setupAdapters() {
        bannerAdapter = new HeaderPagerAdapter(bannerViews, new HeaderPagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClicked(int position) {

            }
        });
        bannerPager.setAdapter(bannerAdapter);

        menuRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        menuAdapter = new MenuAdapter(menuItems, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Highlights the tapped row, then looks up its category name in categoryPositions.
                // A missing key makes the int unboxing throw, the catch keeps pos at -1, and no
                // scroll happens.
                menuAdapter.setSelectedPosition(position);
                menuAdapter.notifyDataSetChanged();

                int pos = -1;
                try {
                    SpotCategory menuItem = (SpotCategory) item;
                    pos = categoryPositions.get(menuItem.getProtypename());
                } catch (Exception ex) {

                }
                menuPosition = pos;
                filterRightItems();

                if (pos != -1) {

                    // Moves the category's first row to the top of the right list.
                    rightLayoutManager.scrollToPositionWithOffset(pos, 0);

                }
            }
        });
        menuRecycler.setAdapter(menuAdapter);

        rightLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        rightRecycler.setLayoutManager(rightLayoutManager);

        typeAdapter = new MultiTypeAdapter();
        // The right list mixes SpotCategory header rows and ParkingLocation rows, and each type is
        // drawn by its own delegate.
        typeAdapter.register(SpotCategory.class, new TitleItemDelegate());

        typeAdapter.register(ParkingLocation.class, new ParkingSpotDelegate("", new ParkingSpotDelegate.OnSpotClickListener() {
            @Override
            public void onItemClick(ParkingLocation item, int position) {
                // A space opens only when its deploy value is "0". The lot name is copied from
                // nearestParking onto the space before it goes to ParkingCarActivity; any other
                // space shows an error toast.
                if (item.getDeploy().equals("0")) {
                    Intent intent = new Intent(getActivity(), ParkingCarActivity.class);
                    item.setPark_name(nearestParking.getName());
                    intent.putExtra("parkingLocationBean", item);
                    startActivity(intent);
                } else {
                    ToastUtils.show("车位暂时不能使用",ToastUtils.TYPE_ERROR);
                }
            }
        }));


        // rightAdapter wraps typeAdapter, and refreshAdapters sets the same list on both so their
        // item counts agree.
        rightAdapter = new ObjectListWrapperAdapter(getActivity(), typeAdapter);

        // These starting items are replaced with rightItems on the first refreshAdapters call.
        typeAdapter.setItems(menuItems);
        rightRecycler.setAdapter(rightAdapter);


        AdapterBinder.create()
                .setAdapter(rightAdapter)
                .setRecyclerView(rightRecycler)
                .bind();
    }

    // 根据menuPosition过滤rightItems
    private void filterRightItems() {
        // The casts assume every element of allParkingItems is a ParkingLocation, which holds
        // because loadParkingList fills it only from the parsed list. A menuPosition outside 0 to
        // 2, such as -1 after a failed lookup, leaves rightItems empty.
        rightItems.clear();
        Log.e("allRightList->","menuPosition->"+menuPosition+allParkingItems.toString());
        switch (menuPosition) {
            case 0:
                // 显示所有停车场
                rightItems.addAll(allParkingItems);
                break;
            case 1:
                // 筛选 show_type != 1 的停车场
                for (int i = 0; i < allParkingItems.size(); i++) {
                    ParkingLocation item = (ParkingLocation) allParkingItems.get(i);
                    if (item.getShow_type() != 1) {
                        rightItems.add(item);
                    }
                }
                break;
            case 2:
                // 筛选 show_type == 1 的停车场
                for (int i = 0; i < allParkingItems.size(); i++) {
                    ParkingLocation item = (ParkingLocation) allParkingItems.get(i);
                    if (item.getShow_type() == 1) {
                        rightItems.add(item);
                    }
                }
                break;
        }

        // 刷新适配器
        refreshAdapters();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }


    @Override
    protected void setListeners() {
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When the pager reaches the last page that the timer chose, it jumps to page 0
                // without animation; with three pages, page 2 already shows the first image.
                if (position == bannerIndex) {

                    int count = bannerViews.size();
                    if (position == count - 1) {
                        bannerPager.setCurrentItem(0, false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps bannerIndex in step with manual swipes, so the timer continues from the
                // page the user left on.
                synchronized (bannerPager) {
                    bannerIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        refreshLayout.setDelegate(this);

        // Tapping the empty placeholder retries by starting a refresh, which reaches
        // loadParkingList through the delegate.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.beginRefreshing();
            }
        });

        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(getActivity(), ParkingListActivity.class);

            }
        });

        mapTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
    }

    /**
     * Does nothing until a nearest lot is known.
     */
    private void openMap() {
        if (nearestParking != null) {
            Intent intent = new Intent(getActivity(), ShowMapActivity.class);
            intent.putExtra("bean", nearestParking);
            startActivity(intent);
        }
    }

    private void setupRefresh() {
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
    }

    private void loadParkingList() {

        // With no nearest lot there is nothing to request, so the refresh indicator is stopped at
        // once.
        if (nearestParking == null) {
            endRefreshing();
            return;
        }

        UserInfo userInfo = UserStore.getUserInfo();

        Map<String, String> map = new HashMap<>();
        // The result of UserStore.getUserInfo() is dereferenced directly, so a user must already
        // be stored.
        map.put("token", userInfo.getToken());
        map.put("parking_id", nearestParking.getId()+"");
        HttpManager.getExistingInstance().postFormData("app/services/parking", map, new HttpManager.HttpCallback() {
                    @Override
            public void onSuccess(String result, String msg){
                        List<ParkingLocation> data = JsonUtils.jsonToList(result, new TypeToken<List<ParkingLocation>>(){}.getType());

                        // All three lists are cleared before the reply is checked, so an empty or
                        // unparsable reply empties the screen.
                        rightItems.clear();
                        allParkingItems.clear();
                        menuItems.clear();

                        if (data != null && data.size() > 0) {

                            categoryPositions.put("", 0);
                            categoryPositions.put("", 1);
                            categoryPositions.put("", 2);

                            // Three menu entries are rebuilt on each load, matching the
                            // menuPosition values 0, 1 and 2 that filterRightItems handles.
                            SpotCategory category1 = new SpotCategory();
                            category1.setProtypename("");
                            SpotCategory category2 = new SpotCategory();
                            category2.setProtypename("");
                            SpotCategory category3 = new SpotCategory();
                            category3.setProtypename("");
                            menuItems.add(category1);
                            menuItems.add(category2);
                            menuItems.add(category3);
                            rightItems.addAll(data);

                            // 保存所有停车场数据
                            allParkingItems.addAll(data);
                            // 根据当前的menuPosition过滤rightItems
                            filterRightItems();
                        } else {
                            // No data: the cleared lists are pushed so the old rows disappear.
                            refreshAdapters();
                        }
                        // The placeholder shows whenever no spaces were loaded, whatever filter is
                        // selected.
                        emptyLayout.setVisibility(allParkingItems.isEmpty() ? View.VISIBLE : View.GONE);
                        endRefreshing();
                    }

                    @Override
            public void onError(String errorMsg){
                        // On failure the lists keep their previous contents and only the refresh
                        // indicator stops.
                        endRefreshing();
                    }

        }) ;
    }

    private void refreshAdapters() {
        typeAdapter.setItems(rightItems);
        rightAdapter.setItems(rightItems);
        menuAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
        typeAdapter.notifyDataSetChanged();
    }

    private void endRefreshing() {
        // Stops both the pull-down and the load-more indicators so neither keeps spinning.
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
    }

    private void loadBanners() {

        // Each banner page is its own inflated image view; notifyDataSetChanged after the three
        // adds lets the pager show them.
        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.item_image, null);
        imageView.setImageURI("https://api.vendor.example/data/upload/img/abanner01.jpg");
        bannerViews.add(imageView);

        SimpleDraweeView imageView1 = (SimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.item_image, null);
        imageView1.setImageURI("https://api.vendor.example/data/upload/img/abanner02.jpg");
        bannerViews.add(imageView1);

        SimpleDraweeView imageView2 = (SimpleDraweeView) LayoutInflater.from(getActivity()).inflate(R.layout.item_image, null);
        imageView2.setImageURI("https://api.vendor.example/data/upload/img/abanner01.jpg");
        bannerViews.add(imageView2);

        bannerAdapter.notifyDataSetChanged();
        startBannerTimer();
    }

    private void startBannerTimer() {
        // No pages, no timer.
        if (bannerViews.size() == 0) {
            return;
        }
        // Shutting down the old scheduler first stops the calls from initData and onResume from
        // leaving two timers running.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes after 5 seconds and then one every 5 seconds. With three pages the
        // index runs 0, 1, 2, 0, and each tick asks the handler to move the pager.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (bannerPager) {
                    int count = bannerViews.size();
                    if (count == 0) {
                        return;
                    }
                    bannerIndex = (bannerIndex + 1) % count;
                    bannerHandler.obtainMessage().sendToTarget();
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the rotation while paused; onResume creates a new scheduler because a shut-down
        // executor cannot be restarted.
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startBannerTimer();
        // Starts the chain of nearest lot, then refresh, then space list.
        loadNearestParking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadParkingList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the refresh layout there is nothing more to load.
        return false;
    }

    private void loadNearestParking() {

        UserInfo userInfo = UserStore.getUserInfo();

        Map<String, String> map = new HashMap<>();
        map.put("token", userInfo.getToken());
        // The coordinates come from the cached location, not from a fresh fix.
        map.put("longitude", LocationCache.getCachedLongitude());
        map.put("latitude", LocationCache.getCachedLatitude());
        HttpManager.getExistingInstance().postFormData("app/home/nearest", map, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String result, String msg) {
                // The field is overwritten even with null when the reply cannot be parsed, and the
                // name and distance labels then keep their old text.
                nearestParking = JsonUtils.fromJson(result, ParkingLot.class);

                if (nearestParking != null) {
                    parkingNameTv.setText(nearestParking.getName());
                    parkingDistanceTv.setText("" + nearestParking.getDistance() + "");
                }
                // The refresh starts whether or not a lot was found; with none, loadParkingList
                // ends it immediately.
                refreshLayout.beginRefreshing();
            }

            @Override
            public void onError(String errorMsg) {
            }
        }) ;
    }
}
