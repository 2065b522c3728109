/*
 * Hosts the order lists as three swipeable tabs, each backed by its own fragment. setupPages
 * builds one fragment per title, binds them to the ViewPager through TabPagerAdapter, links the
 * tab strip to that pager, and then jumps to the starting tab. The starting tab comes from the
 * "position" extra, so getIntentData must have stored initialPosition before initData calls
 * setupPages.
 */
package com.valmero.bitmore.activities.user.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.fragments.order.OrderListFragment;
import com.valmero.bitmore.fragments.order.OrderListFragment1;
import com.valmero.bitmore.fragments.order.OrderListFragment2;
import com.valmero.bitmore.widget.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity{

    private XTabLayout tabLayout;
    private ViewPager contentViewPager;
    private View tabContainer;
    private TabPagerAdapter pagerAdapter;



    private int initialPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }

    @Override
    protected void getIntentData() {
        Intent i = getIntent();
        // A missing extra defaults to 0, which opens the first tab.
        initialPosition = i.getIntExtra("position", 0);
    }

    @Override
    protected void initUi() {
        super.initUi();
        contentViewPager = findViewById(R.id.content_vp);
        tabLayout = findViewById(R.id.tab_layout);
        tabContainer = findViewById(R.id.tab_rl);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initData() {
        super.initData();

        titleTv.setText("订单");

        setupPages();
    }

    @Override
    protected void doConfig() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupPages() {

        // The number of titles drives everything below: the number of fragments, the tab display
        // count and the offscreen page limit.
        List<String> titles = new ArrayList<>();
        titles.add("停车订单");
        titles.add("商品订单");
        titles.add("年租订单");

        int count = titles.size();
        ArrayList<Fragment> fragmentList = new ArrayList<>();

        // Each index builds a different fragment class, and a fresh Bundle is created for every
        // pass so no arguments leak between pages.
        for (int i = 0; i < count; i++) {
            Bundle bundle = new Bundle();
            switch (i){
                case 0:
                    OrderListFragment orderListFragment = new OrderListFragment();
                    // The first list receives state "0" as its argument.
                    bundle.putString("state", "0");
                    orderListFragment.setArguments(bundle);
                    fragmentList.add(orderListFragment);
                    break;
                case 1:
                    // The second tab's fragment is created without arguments.
                    fragmentList.add(new OrderListFragment1());
                    break;
                case 2:
                    OrderListFragment2 orderListFragment21 = new OrderListFragment2();
                    // The third list receives state "2" as its argument.
                    bundle.putString("state", "2");
                    orderListFragment21.setArguments(bundle);
                    fragmentList.add(orderListFragment21);
                    break;

            }

        }

        FragmentManager fm = getSupportFragmentManager();

        pagerAdapter = new TabPagerAdapter(fm, fragmentList, titles);
        // Tells the tab strip to lay out all three titles at once.
        tabLayout.setxTabDisplayNum(count);
        contentViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(contentViewPager);
        // A limit equal to the page count keeps all three fragments alive, so switching tabs does
        // not rebuild them.
        contentViewPager.setOffscreenPageLimit(count);

        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        // This is set after the adapter is attached. ViewPager clamps out-of-range values, so a
        // position above 2 lands on the last tab.
        contentViewPager.setCurrentItem(initialPosition);
    }

}
