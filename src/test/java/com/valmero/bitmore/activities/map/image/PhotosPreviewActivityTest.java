/*
 * Opens the photo preview with three picture addresses and a start position. It checks that the
 * pager pages them from that position, and that a tap on the shown page closes the screen.
 */
package com.valmero.bitmore.activities.map.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.valmero.bitmore.AppTest;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class PhotosPreviewActivityTest extends AppTest {

    @Test
    public void pagesTheGivenPicturesAndClosesOnATap() {
        // The addresses are built on api_base_url, so the pictures come from backend's static
        // path.
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "static/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosPreviewActivity.class)
                .putExtra("list", new String[]{base + "goods_1a.png", base + "goods_1b.png", base + "ad_cars.png"})
                .putExtra("position", 1);
        PhotosPreviewActivity preview = Robolectric.buildActivity(PhotosPreviewActivity.class, intent).setup().get();

        ViewPager pager = preview.findViewById(R.id.hvPhoto);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Lets the page change settle before the current item is read back.
        idle();
        assertEquals(2, pager.getCurrentItem());

        // The last child of the pager is taken as the page now shown.
        View page = pager.getChildAt(pager.getChildCount() - 1);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a tap rather than a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Advancing the main looper by a second runs any tap handling posted with a delay before
        // finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(preview.isFinishing());
    }
}
