/*
 * Stand-in for the XTabLayout library's tab strip (com.androidkun.xtablayout.XTabLayout), which no
 * registry here serves. A small working replacement written from the app's calls: one tab per page
 * of a ViewPager, titled by the pager's adapter, a line under the selected tab, and tabs and pages
 * that follow each other.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs bound to a ViewPager.
 */
public class XTabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.rgb(0xFF, 0x8A, 0x00);
    private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int displayNum;
    private int selected;
    private ViewPager viewPager;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /** How many tabs share the width at once; more tabs than that scroll sideways. */
    public void setxTabDisplayNum(int num) {
        displayNum = num;
        requestLayout();
    }

    /** Makes one tab per page of the pager's adapter and keeps tabs and pages in step. */
    public void setupWithViewPager(final ViewPager pager) {
        viewPager = pager;
        strip.removeAllViews();
        // Tabs are built once, from the adapter as it is at this call. XTabLayout, like the
        // support TabLayout it follows, watches the adapter and rebuilds its tabs when the data
        // set changes. This stub does not, so pages added or retitled later get no tab until
        // setupWithViewPager is called again.
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pager == viewPager) {
                    select(position);
                }
            }
        });
        select(pager.getCurrentItem());
        requestLayout();
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = strip.getChildCount();
        if (count > 0) {
            int perScreen = displayNum > 0 ? displayNum : count;
            int tabWidth = width > 0 ? width / perScreen : ViewGroup.LayoutParams.WRAP_CONTENT;
            for (int i = 0; i < count; i++) {
                strip.getChildAt(i).getLayoutParams().width = tabWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = strip.getChildAt(selected);
        if (tab == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float lineWidth = Math.min(tab.getWidth(), 24 * density);
        float left = tab.getLeft() + (tab.getWidth() - lineWidth) / 2;
        canvas.drawRect(left, getHeight() - 3 * density, left + lineWidth, getHeight(),
                indicatorPaint);
    }
}
