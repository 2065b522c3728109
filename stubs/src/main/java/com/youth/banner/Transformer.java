/*
 * Stand-in for the youth banner library's page animations (com.youth.banner.Transformer), which no
 * registry here serves. Only the default animation is used by the app.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * How a banner animates from one page to the next.
 */
public abstract class Transformer implements ViewPager.PageTransformer {

    /** The plain horizontal slide of a ViewPager: pages are left as the pager places them. */
    public static final Transformer Default = new Transformer() {
        @Override
        public void transformPage(View page, float position) {
        }
    };
}
