package com.valmero.bitmore.utils.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.valmero.bitmore.utils.VideoThumbnails;

/**
 * Video player whose cover is a frame of the video itself, with a placeholder until that frame is
 * in.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {

    /** The video whose frame the cover waits for; an older request's frame is dropped. */
    private String coverUrl;

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows {@code placeholderRes} as the cover at once, then a frame of the video at {@code url},
     * fetched off the main thread. The placeholder stays when no frame can be had.
     */
    public void loadCoverImage(final String url, int placeholderRes) {
        coverUrl = url;
        final ImageView cover = getCoverImageView();
        cover.setImageResource(placeholderRes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame;
                try {
                    frame = VideoThumbnails.getVideoFrameWithHeaders(url);
                } catch (Exception e) {
                    return;
                }
                if (frame == null) {
                    return;
                }
                cover.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(coverUrl)) {
                            cover.setImageBitmap(frame);
                        }
                    }
                });
            }
        }, "video-cover").start();
    }
}
