/*
 * Shows the pick-up complete screen: it sets the title, registers this activity as the pick-up
 * button's click listener and runs a three-image banner carousel. A single-thread scheduler
 * advances the shared banner index every 5 seconds and posts a message to a main-thread Handler
 * that moves the pager. User swipes update the same index under the bannerPager lock. Rotation
 * starts from initData and onResume and is shut down in onPause and onDestroy.
 */
package com.valmero.bitmore.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wmore.app.R;
import com.valmero.bitmore.adapters.order.HeaderPagerAdapter;
import com.valmero.bitmore.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PickUpSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView pickUpTv;
    private ViewPager bannerPager;
    //轮播图
    private List<View> bannerViews = new ArrayList<>();
    private HeaderPagerAdapter bannerAdapter;
    private ScheduledExecutorService bannerScheduler;
    private int bannerIndex = 0;


    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_success);
    }

    @Override
    protected void initUi() {
        super.initUi();
        bannerPager = findViewById(R.id.banner_vp);
        pickUpTv = findViewById(R.id.pick_up_tv);
        int width = ScreenUtils.getScreenWidth();
        int height = width * 151 / 850;
        // Same 850:151 ratio as the pull-out screen: a 1080-pixel-wide screen gets a 191-pixel
        // banner.
        bannerPager.getLayoutParams().height = height;
    }


    @Override
    protected void initData() {
        super.initData();
        // The adapter is attached first because loadBannerImages notifies it after filling
        // bannerViews.
        initBannerAdapter();
        loadBannerImages();
        titleTv.setText("取车完成");
    }

    private void initBannerAdapter(){
        bannerAdapter = new HeaderPagerAdapter(bannerViews, new HeaderPagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClicked(int position) {

            }
        });
        bannerPager.setAdapter(bannerAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        pickUpTv.setOnClickListener(this);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // When the last page is also the recorded index, the pager jumps to page 0 without
                // animation, so with three images page 2 wraps to 0.
                if (position == bannerIndex && position == bannerViews.size() - 1) {
                    bannerPager.setCurrentItem(0, false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The lock matches the one the rotation task holds while it advances bannerIndex.
                synchronized (bannerPager) {
                    bannerIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadBannerImages(){
        SimpleDraweeView bannerImage1 = (SimpleDraweeView)  LayoutInflater.from(PickUpSuccessActivity.this).inflate(R.layout.item_image, null);
        bannerImage1.setImageURI("https://api.parking.example/data/upload/img/abanner01.jpg");
        bannerViews.add(bannerImage1);

        SimpleDraweeView bannerImage2 = (SimpleDraweeView)  LayoutInflater.from(PickUpSuccessActivity.this).inflate(R.layout.item_image, null);
        bannerImage2.setImageURI("https://api.parking.example/data/upload/img/abanner02.jpg");
        bannerViews.add(bannerImage2);


        SimpleDraweeView bannerImage3 = (SimpleDraweeView)  LayoutInflater.from(PickUpSuccessActivity.this).inflate(R.layout.item_image, null);
        bannerImage3.setImageURI("https://api.parking.example/data/upload/img/abanner01.jpg");
        bannerViews.add(bannerImage3);

        bannerAdapter.notifyDataSetChanged();
        startBannerRotation();
    }

    /**
     * A new scheduler replaces any running one, so calls from loadBannerImages and onResume leave
     * a single rotation. With three images, index 2 advances to (2 + 1) % 3 = 0.
     */
    private void startBannerRotation(){
        if(bannerViews.size() == 0){
            return;
        }
        if(bannerScheduler != null){
            bannerScheduler.shutdown();
        }
        bannerScheduler = Executors.newSingleThreadScheduledExecutor();
        bannerScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (bannerPager){
                    if(bannerViews.size() == 0){

                    }else{
                        bannerIndex = (bannerIndex+1) % bannerViews.size();
                        // The message carries no code; the Handler moves the pager on every
                        // message it gets.
                        messageHandler.obtainMessage().sendToTarget();
                    }
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Rotation stops while hidden; onResume starts a fresh scheduler.
        if(bannerScheduler != null) {
            bannerScheduler.shutdown();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        startBannerRotation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bannerScheduler != null) {
            bannerScheduler.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so the pager changes page there rather than on the
            // scheduler thread.
            bannerPager.setCurrentItem(bannerIndex);
        }
    };

}
