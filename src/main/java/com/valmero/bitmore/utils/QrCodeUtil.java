/*
 * Encodes text as a QR code with ZXing, shows it in the given ImageView and returns the bitmap.
 * The module matrix is copied pixel by pixel into an ARGB array of the requested size, black for
 * set modules and white for the rest. Null or empty text and encoding failures both return null.
 */
package com.valmero.bitmore.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtil {
    /**
     * 二维码
     *
     * @param address
     * @param ivQrCode
     */
    public static Bitmap createQrCode(String address, ImageView ivQrCode, int width, int height) {
        try {
            // Null or empty text returns null without touching the ImageView.
            if (address != null && !address.equals("") && address.length() >= 1) {
                Hashtable hints = new Hashtable();
                // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps a one-module quiet
                // zone.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hints.put(EncodeHintType.MARGIN, 1);
                // The matrix is produced at the requested width and height, so each bitmap pixel
                // maps to exactly one matrix cell.
                BitMatrix matrix = new QRCodeWriter().encode(address, BarcodeFormat.QR_CODE, width, height, hints);
                // Pixels are stored row-major, so (x, y) sits at y*width+x. With width=200, (5, 2) is
                // index 405.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            // Opaque black for set modules and opaque white for the rest.
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                // Sets the image as a side effect, so ivQrCode must be non-null and the call must
                // run on the UI thread.
                ivQrCode.setImageBitmap(bitmap);

                return bitmap;
            }
            return null;
        } catch (WriterException e) {
            e.printStackTrace();

            // An encoding failure is logged and reported as null, the same as empty input, and the
            // view is left unchanged.
            return null;
        }
    }
}
