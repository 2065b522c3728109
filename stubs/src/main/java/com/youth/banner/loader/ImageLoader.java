/*
 * Stand-in for the youth banner library's image loader (com.youth.banner.loader.ImageLoader),
 * which no registry here serves. Written from the app's calls: the banner asks the loader for one
 * view per page and then has it show that page's picture.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner page's picture. Screens subclass it with their own image library call.
 */
public abstract class ImageLoader {

    /**
     * Shows the picture {@code path} (whatever the screen passed in the banner's image list) in
     * {@code imageView}.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /**
     * Creates the view of one page. A plain ImageView unless the screen wants another kind.
     */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
