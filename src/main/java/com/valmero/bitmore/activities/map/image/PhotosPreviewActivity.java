/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent's extras.
 * initUi finds the ViewPager and calls loadPhotos, which copies the "list" string array into
 * photoUrls, picks the start page from "position" and installs PhotoPagerAdapter. The adapter
 * builds one zoomable PhotoView per page and loads its URL with Glide. A page listener keeps
 * currentPosition in step with scrolling, and tapping a photo or releasing the back key closes the
 * screen with a fade.
 */
package com.valmero.bitmore.activities.map.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.widget.imgshow.PhotoView;
import com.valmero.bitmore.widget.imgshow.PhotoViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotosPreviewActivity extends BaseActivity {
    private static final String TAG = "PhotosPreviewActivity";
    /**
     * Start page used when the intent carries no "position" value.
     */
    public static final int
            INITIAL_POSITION = 0;

    private ViewPager viewPager;

    /**
     * Backing list for the adapter; getCount and createPage both read it, so it must be filled
     * before setAdapter is called.
     */
    private List<String> photoUrls = new ArrayList<String>();

    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_pre);
    }

    @Override
    protected void initUi() {
        super.initUi();
        viewPager = (ViewPager) findViewById(R.id.hvPhoto);
        titleTv.setText("图片预览");
        loadPhotos();
        initListener();
    }

    @Override
    protected void initListener() {
        super.initListener();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe, position is the leftmost visible page, so this value can point at
                // either page of the pair being dragged.
                currentPosition = position;
            }

            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void doConfig() {

    }

    private void loadPhotos() {
        Bundle bd = getIntent().getExtras();
        if (bd == null)
            return;
        String[] arr = bd.getStringArray("list");
        for (int i = 0; i < arr.length; i++) {
            photoUrls.add(arr[i]);
        }
        // -100 marks that no position was given; the else branch below replaces it with
        // INITIAL_POSITION.
        currentPosition = bd.getInt("position", -100);
        // An empty first URL is dropped, so the gallery shows only the entries after it. Example:
        // a list of "", "a", "b" gives a two-page gallery.
        if (photoUrls != null && photoUrls.size() > 0
                && "".equals(photoUrls.get(0))) {
            photoUrls.remove(0);
        } else {
            if (currentPosition == -100) {
                currentPosition = INITIAL_POSITION;
            }
        }

        // setCurrentItem follows setAdapter, since the pager can only move to pages the adapter
        // reports.
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.setCurrentItem(currentPosition);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            System.gc();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
        // Returns true for every key, so no key-up reaches the superclass handling.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        System.gc();
    }

    /**
     * Builds pages on demand and uses each page's own view as its key object, which is why
     * isViewFromObject compares by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return photoUrls != null ? photoUrls.size() : 0;
        }

        public View createPage(ViewGroup container, int position) {
            PhotoView page = new PhotoView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // frame takes a time in microseconds, so this asks for the frame one second in when
            // the URL is a video. The same failure icon serves as both the placeholder and the
            // error image.
            Glide.with(PhotosPreviewActivity.this).setDefaultRequestOptions(new RequestOptions().frame(1000000).error(R.mipmap.ic_load_fail).placeholder(R.mipmap.ic_load_fail)).load(photoUrls.get(position)).into(page);
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A single tap on the photo closes the preview with the same fade as the back key.
            page.setOnPhotoTapListener(new PhotoViewHelper.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });

            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
