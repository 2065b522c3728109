/*
 * Serves a fixed list of ready-made views as ViewPager pages. instantiateItem attaches the page
 * view to the container and returns that same view as the page key, which is why isViewFromObject
 * compares identity and destroyItem can cast the key back to a View to detach it. Each attach sets
 * a click handler that reports the page's position.
 */
package com.valmero.bitmore.adapters.order;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class HeaderPagerAdapter extends PagerAdapter {
    private List<View> pages;
    OnPageClickListener listener;

    public HeaderPagerAdapter(List<View> pages, OnPageClickListener listener) {
        this.pages = pages;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A view can have only one parent, so a page still attached elsewhere makes addView throw.
        container.addView(pages.get(position));
        pages.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageClicked(position);
            }
        });
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // 返回这个，内容变化，数据和position关系变化，才不会重用
        return PagerAdapter.POSITION_NONE;
    }

    public interface OnPageClickListener {
        void onPageClicked(int position);
    }
}
