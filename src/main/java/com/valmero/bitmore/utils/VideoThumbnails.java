/*
 * Grabs one frame from a local video path or a URL as a Bitmap using MediaMetadataRetriever, and
 * each method releases the retriever in finally. getFrameAtTime with no argument lets the
 * retriever choose a representative frame. The URL variant passes an empty header map and returns
 * null on IllegalArgumentException, while checked exceptions from either method pass through
 * undeclared via @SneakyThrows.
 */
package com.valmero.bitmore.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

import lombok.SneakyThrows;

public class VideoThumbnails {

    /**
     * 根据视频本地路径或者网络地址，获取视频缩略图
     * @param path
     * @return
     */
    @SneakyThrows
    public static Bitmap getVideoFrame(String path) {//本地路径

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);

            return retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
    }

    /**
     * 根据视频对应的url获取视频缩略图
     * @param url
     * @return
     */
    @SneakyThrows
    public static Bitmap getVideoFrameWithHeaders(String url) {
        /**获得视频缩略图*/
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap());
            return retriever.getFrameAtTime();
        }  catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } finally {
            retriever.release();
        }
    }
}
