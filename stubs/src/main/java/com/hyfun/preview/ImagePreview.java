/*
 * Stand-in for the hyfun image preview library (com.hyfun.preview.ImagePreview), which no registry
 * here serves. A small working replacement written from the app's calls: the picture at a URL shown
 * full screen over the current screen, closed by a tap or Back.
 */
package com.hyfun.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Full-screen picture viewer.
 */
public final class ImagePreview {

    private ImagePreview() {
    }

    /**
     * Shows the picture at {@code url} full screen.
     *
     * @param showDownload whether to offer saving the picture; this viewer has no download
     *                     button, so the picture is only shown
     */
    public static void show(Context context, String url, boolean showDownload) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(context).load(url).into(image);
        dialog.show();
    }
}
