/*
 * Shows one parking lot's name, distance and a banner image; the lot arrives as a serialized
 * "bean" extra. getIntentData reads the lot, and initUi fills the texts and builds the banner URL
 * from the lot's id. loadBanner fetches that URL as a bitmap and sizes the banner to the bitmap's
 * aspect ratio. Tapping the banner opens the same URL in a full image preview.
 */
package com.valmero.bitmore.activities.map.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hyfun.preview.ImagePreview;
import com.wmore.app.R;
import com.valmero.bitmore.activities.BaseActivity;
import com.valmero.bitmore.model.ParkingLot;
import com.valmero.bitmore.utils.ScreenUtils;
import com.valmero.bitmore.utils.StringUtils;

public class ShowMapActivity extends BaseActivity {

    private TextView nameText,distanceText;
    private ImageView bannerImage;
    /**
     * Set by getIntentData and read in initUi, so initUi needs it already set; a missing extra
     * leaves it null.
     */
    private ParkingLot parking;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_map);
    }

    @Override
    protected void initUi() {
        super.initUi();
        bannerImage=(ImageView)findViewById(R.id.banner_iv);
        nameText=(TextView)findViewById(R.id.parking_name_tv);
        distanceText=(TextView)findViewById(R.id.parking_distance_tv);
        nameText.setText(parking.getName());
        // The distance is shown as the model gives it, with a km suffix and no rounding here.
        distanceText.setText("距您"+parking.getDistance()+"km");

        titleTv.setText("停车场地图");
        String url = "https://api.service.example/data/upload/img/sdrgzncyy/"+parking.getId()+".jpg";
        Log.e("pic->",url);
        loadBanner(url);
    }
    private void loadBanner(String url){
        if (StringUtils.isNotEmpty(url)){
            // Loads as a bitmap so the callback gets pixel dimensions for the height calculation.
            Glide.with(this).asBitmap().load(url).into(new SimpleTarget() {

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    showBitmap((Bitmap)resource,transition);
                }

                public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    int dpwidth = ScreenUtils.dpToPx(ShowMapActivity.this, 20);//左右边距各10dp
                    // The banner height follows the bitmap's aspect ratio at the banner's width,
                    // the screen less the margin. Example: a 1000x500 bitmap, a 60 px margin and a
                    // 1080 px screen give 1020*500/1000 = 510 px. Multiplying first keeps integer
                    // division from losing precision.
                    int bannerWidth = ScreenUtils.getScreenWidth()- dpwidth;
                    int bitmapHeight = bitmap.getHeight();
                    int height = (bannerWidth*bitmapHeight)/bitmap.getWidth();
                    bannerImage.getLayoutParams().height=height;
                    bannerImage.setImageBitmap(bitmap);


                }
            });
        }
        // Attached whether or not the bitmap has arrived, so a tap opens the preview at any time.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePreview.show(ShowMapActivity.this,url,false);
            }
        });
    }

    @Override
    protected void getIntentData() {
        parking=(ParkingLot)getIntent().getSerializableExtra("bean");
    }

    @Override
    protected void doConfig() {

    }
}
