package com.valmero.bitmore.activities.goods;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valmero.bitmore.AppTest;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The goods detail page: the shop's pictures over the item rows. */
public class GoodsDetailActivityTest extends AppTest {

    @Test
    public void pageShowsTheShopPicturesAndRows() {
        logIn();
        GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class).setup().get();
        ViewPager pictures = (ViewPager) ((ViewGroup) page.findViewById(R.id.banner_vp)).getChildAt(0);
        // The seed has two pictures of type 1; without them the page shows one placeholder.
        waitFor("the pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
