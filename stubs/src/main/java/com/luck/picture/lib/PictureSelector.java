/*
 * Stand-in for the PictureSelector library (com.luck.picture.lib.PictureSelector), which no registry
 * here serves. A plain stand-in that hands on to Android: it opens the system's image picker and
 * turns the picked content into files in the app's cache.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures for an activity or fragment; the result comes back in its onActivityResult and is
 * read with {@link #obtainMultipleResult(Intent)}.
 */
public final class PictureSelector {

    /** Longest side of a compressed picture, in pixels. */
    private static final int COMPRESS_MAX_SIDE = 1280;
    private static final int COMPRESS_QUALITY = 80;

    /** Where picked content is copied to; kept from the last create(). */
    private static Context appContext;
    /** Whether the last pick asked for compressed copies. */
    private static boolean compressRequested;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context context = activity != null ? activity : fragment.getContext();
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /**
     * Opens the system's image picker; its answer arrives in onActivityResult under
     * {@code requestCode}.
     *
     * @param compress whether {@link LocalMedia#getCompressPath()} gets a smaller JPEG copy
     */
    public void forResult(int requestCode, boolean compress) {
        compressRequested = compress;
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.setType("image/*");
        content.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            start(content, requestCode);
        } catch (ActivityNotFoundException e) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            start(pick, requestCode);
        }
    }

    private void start(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Reads the picker's answer. Each picked picture is copied into the app's cache; an empty list
     * when nothing was picked or nothing could be read.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null || appContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        for (int i = 0; i < uris.size(); i++) {
            String name = "picture_" + System.currentTimeMillis() + "_" + i;
            File copy = copyToCache(uris.get(i), name);
            if (copy == null) {
                continue;
            }
            String compressPath = null;
            if (compressRequested) {
                File small = compress(copy, name + "_compress.jpg");
                compressPath = (small != null ? small : copy).getAbsolutePath();
            }
            result.add(new LocalMedia(copy.getAbsolutePath(), compressPath));
        }
        return result;
    }

    private static File copyToCache(Uri uri, String name) {
        File target = new File(appContext.getCacheDir(), name);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            copy(in, target);
            return target;
        } catch (IOException | SecurityException e) {
            target.delete();
            return null;
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** A JPEG no longer than COMPRESS_MAX_SIDE on either side; null if it can't be decoded. */
    private static File compress(File source, String name) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > COMPRESS_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        File target = new File(appContext.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
            return target;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
