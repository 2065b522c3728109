/*
 * Stand-in for the GSYVideoPlayer library's playback manager
 * (com.shuyu.gsyvideoplayer.GSYVideoManager), which no registry here serves. A plain stand-in: it
 * keeps the one player that is playing and pauses, resumes or stops it with the screen.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;

/**
 * One video plays at a time; screens forward their pause, resume and destroy here.
 */
public final class GSYVideoManager {

    private static WeakReference<StandardGSYVideoPlayer> current = new WeakReference<>(null);

    private GSYVideoManager() {
    }

    /** Makes {@code player} the playing one, stopping any other. */
    public static void setCurrentPlayer(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer previous = current.get();
        if (previous != null && previous != player) {
            previous.release();
        }
        current = new WeakReference<>(player);
    }

    /** Pauses the playing video (screen paused). */
    public static void onPause() {
        StandardGSYVideoPlayer player = current.get();
        if (player != null) {
            player.onVideoPause();
        }
    }

    /** Goes on with a video paused by {@link #onPause()} (screen resumed). */
    public static void onResume() {
        StandardGSYVideoPlayer player = current.get();
        if (player != null) {
            player.onVideoResume();
        }
    }

    /** Stops the playing video and forgets it (screen destroyed). */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = current.get();
        current = new WeakReference<>(null);
        if (player != null) {
            player.release();
        }
    }
}
