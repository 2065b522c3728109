/*
 * Stand-in for PictureSelector's picked-file record (com.luck.picture.lib.entity.LocalMedia), which
 * no registry here serves. Filled by the PictureSelector stand-in from Android's picker result.
 */
package com.luck.picture.lib.entity;

/**
 * One picked picture as a file the app can read.
 */
public class LocalMedia {

    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    /** The picked picture, copied into the app's cache. */
    public String getPath() {
        return path;
    }

    /** A smaller JPEG of the picture when compression was asked for, else null. */
    public String getCompressPath() {
        return compressPath;
    }
}
