/*
 * Demo screen with two fixed-address videos in GSY players; the first starts at once and the
 * second is only set up. GSYVideoManager is resumed and paused along with the activity.
 */
package com.valmero.bitmore.activities;

import android.os.Bundle;
import android.view.View;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.wmore.app.R;
import com.valmero.bitmore.utils.video.SampleCoverVideo;

public class StopMovieActivity extends BaseActivity {


    private SampleCoverVideo firstVideo;
    private SampleCoverVideo secondVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_movie);
    }

    @Override
    protected void initUi() {
        super.initUi();

        firstVideo = (SampleCoverVideo) findViewById(R.id.video_view1);
        secondVideo = (SampleCoverVideo) findViewById(R.id.video_view2);

        String url1 = "https://api.parking.example/data/upload/img/demo01.mp4";
        setupFirstVideo(url1);

        String url2 = "https://api.parking.example/data/upload/img/demo02.mp4";
        setupSecondVideo(url2);
    }

    private void setupFirstVideo(String url) {
        // Lazy setup with play-time caching on, no cache path or headers, and an empty title.
        firstVideo.setUpLazy(url, true, null, null, "");
        firstVideo.loadCoverImage(url, R.mipmap.ic_load_fail3);

        // Title, back and fullscreen controls are hidden and touch gestures are turned off,
        // leaving a plain inline player.
        firstVideo.getTitleTextView().setVisibility(View.GONE);
        firstVideo.getBackButton().setVisibility(View.GONE);
        firstVideo.getFullscreenButton().setVisibility(View.GONE);
        // Only this player goes fullscreen automatically by video size; the second sets false.
        firstVideo.setAutoFullWithSize(true);
        firstVideo.setReleaseWhenLossAudio(false);
        firstVideo.setShowFullAnimation(true);
        firstVideo.setIsTouchWiget(false);

        // Only the first video is started here; the second has no start call.
        firstVideo.startPlayLogic();
    }

    private void setupSecondVideo(String url) {
        secondVideo.setUpLazy(url, true, null, null, "");
        secondVideo.loadCoverImage(url, R.mipmap.ic_load_fail3);

        secondVideo.getTitleTextView().setVisibility(View.GONE);
        secondVideo.getBackButton().setVisibility(View.GONE);
        secondVideo.getFullscreenButton().setVisibility(View.GONE);
        secondVideo.setAutoFullWithSize(false);
        secondVideo.setReleaseWhenLossAudio(false);
        secondVideo.setShowFullAnimation(true);
        secondVideo.setIsTouchWiget(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared GSY player with the activity, matching the resume in onResume.
        GSYVideoManager.onPause();
    }

    @Override
    protected void doConfig()
    {
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initData() {
        titleTv.setText("停车演示");
    }

    @Override
    protected void getIntentData() {

    }
}
