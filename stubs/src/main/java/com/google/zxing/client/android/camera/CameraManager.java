/*
 * Stand-in for the camera manager of the zxing Android scanner library
 * (package com.google.zxing.client.android.camera), which no registry here serves. A plain stand-in
 * that hands on to Android: it opens the device's camera (for the preview, the torch and zoom) while
 * the scanner screen is shown; the pictures it decodes come from BaseCaptureActivity.
 */
package com.google.zxing.client.android.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Owns the camera between the scanner screen's resume and pause.
 */
public final class CameraManager {

    private Camera camera;
    private SurfaceHolder.Callback surfaceCallback;

    /** The open camera, or null when the device has none or it could not be opened. */
    public Camera getCamera() {
        return camera;
    }

    /** Opens the camera and shows its preview in {@code preview} (when there is one). */
    public void open(SurfaceView preview) {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        if (camera == null || preview == null) {
            return;
        }
        final SurfaceHolder holder = preview.getHolder();
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            startPreview(holder);
        }
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder created) {
                startPreview(created);
            }

            @Override
            public void surfaceChanged(SurfaceHolder changed, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder destroyed) {
                if (camera != null) {
                    camera.stopPreview();
                }
            }
        };
        holder.addCallback(surfaceCallback);
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // No preview; the scanner still decodes its pictures.
        }
    }

    /** Stops the preview and frees the camera for other apps. */
    public void close(SurfaceView preview) {
        if (preview != null && surfaceCallback != null) {
            preview.getHolder().removeCallback(surfaceCallback);
        }
        surfaceCallback = null;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
