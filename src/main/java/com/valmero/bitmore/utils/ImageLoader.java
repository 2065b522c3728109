package com.valmero.bitmore.utils;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.PictureSelector;

import java.io.File;

/**
 * Picture picking (through PictureSelector, the result comes to the caller's onActivityResult)
 * and showing pictures in Fresco views.
 */
public class ImageLoader {

    /**
     * Opens the picture picker for a result to the Activity.
     *
     * @param compress whether the picked picture is also compressed (see LocalMedia.getCompressPath)
     */
    public static void openImagePicker(Activity activity, int requestCode, boolean compress) {
        PictureSelector.create(activity).forResult(requestCode, compress);
    }

    /**
     * Opens the picture picker for a result to the Fragment.
     */
    public static void openImagePicker(Fragment fragment, int requestCode, boolean compress) {
        PictureSelector.create(fragment).forResult(requestCode, compress);
    }

    /**
     * Shows a picture from a URL or a local file path.
     */
    public static void loadImage(SimpleDraweeView view, String path) {
        if (path != null && path.startsWith("/")) {
            view.setImageURI(Uri.fromFile(new File(path)));
        } else {
            view.setImageURI(path);
        }
    }
}
