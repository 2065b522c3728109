/*
 * Stand-in for the GSYVideoPlayer library's standard player view
 * (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer), which no registry here serves. A plain
 * stand-in that hands on to Android: the video plays in an android.widget.VideoView, under a cover
 * picture, a title bar and a play button built in code.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.util.Map;

/**
 * A video player view: set it up with a URL, then start it or let the user tap play.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final ImageView coverImage;
    private final ImageView startButton;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView fullscreenButton;

    private String url;
    private Map<String, String> headers;
    private boolean started;
    private boolean pausedByScreen;
    private boolean touchWidget = true;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int pad = dp(8);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(pad, pad, pad, pad);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        topBar.addView(backButton, new LinearLayout.LayoutParams(dp(32), dp(32)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTextView.setPadding(pad, 0, pad, 0);
        topBar.addView(titleTextView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        LayoutParams fullParams = new LayoutParams(dp(32), dp(32), Gravity.BOTTOM | Gravity.END);
        fullParams.setMargins(pad, pad, pad, pad);
        addView(fullscreenButton, fullParams);

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchWidget) {
                    togglePlay();
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openInSystemPlayer();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showStopped();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Back to the cover instead of the VideoView's own error dialog.
                showStopped();
                return true;
            }
        });
    }

    /**
     * Sets the video without loading it; loading starts with {@link #startPlayLogic()} or a tap
     * on play.
     *
     * @param cacheWithPlay whether to keep the downloaded video; VideoView streams without a cache
     * @param cachePath     where a cache would go (unused for the same reason)
     * @param mapHeadData   HTTP headers sent with the video request, or null
     * @param title         shown in the title bar
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath,
                             Map<String, String> mapHeadData, String title) {
        release();
        this.url = url;
        this.headers = mapHeadData;
        titleTextView.setText(title);
        return url != null && url.length() > 0;
    }

    /** Loads and plays the video set with setUpLazy. */
    public void startPlayLogic() {
        if (url == null || url.length() == 0) {
            return;
        }
        GSYVideoManager.setCurrentPlayer(this);
        videoView.setVideoURI(Uri.parse(url), headers);
        videoView.start();
        started = true;
        pausedByScreen = false;
        coverImage.setVisibility(GONE);
        startButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * Whether full screen follows the video's shape. Full screen is the system player here (the
     * full-screen button), so there is nothing to set.
     */
    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    /** Whether losing audio focus stops the video. VideoView handles audio focus itself. */
    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
    }

    /** Whether going full screen is animated. Full screen is the system player here. */
    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    /** Whether a tap on the picture itself pauses and plays; the play button always does. */
    public void setIsTouchWiget(boolean isTouchWidget) {
        this.touchWidget = isTouchWidget;
    }

    /** The picture shown before and after playback. */
    protected ImageView getCoverImageView() {
        return coverImage;
    }

    /** Pauses a playing video; {@link #onVideoResume()} goes on with it. */
    public void onVideoPause() {
        if (started && videoView.isPlaying()) {
            videoView.pause();
            pausedByScreen = true;
            startButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    public void onVideoResume() {
        if (started && pausedByScreen) {
            pausedByScreen = false;
            videoView.start();
            startButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    /** Stops playback and shows the cover again. */
    public void release() {
        if (started) {
            videoView.stopPlayback();
        }
        showStopped();
    }

    private void togglePlay() {
        if (!started) {
            startPlayLogic();
        } else if (videoView.isPlaying()) {
            videoView.pause();
            startButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            GSYVideoManager.setCurrentPlayer(this);
            videoView.start();
            startButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    private void showStopped() {
        started = false;
        pausedByScreen = false;
        coverImage.setVisibility(VISIBLE);
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /** Full screen is left to the system's own video player. */
    private void openInSystemPlayer() {
        if (url == null || url.length() == 0) {
            return;
        }
        onVideoPause();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            onVideoResume();
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
