/*
 * Stand-in for the zoom helper of the zxing Android scanner library
 * (package com.google.zxing.client.android.camera), which no registry here serves. Works on
 * Android's Camera.Parameters.
 */
package com.google.zxing.client.android.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * Turns a zoom factor into the camera's nearest zoom step.
 */
public final class ZoomHelper {

    private ZoomHelper() {
    }

    /**
     * Sets {@code parameters} to the zoom step nearest {@code zoom} (1.0 = no zoom).
     *
     * @return the changed parameters to hand back to the camera, or null when the camera can't
     * zoom or is already at that step
     */
    public static Camera.Parameters setZoom(Camera.Parameters parameters, double zoom) {
        if (parameters == null || !parameters.isZoomSupported()) {
            return null;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        if (ratios == null || ratios.isEmpty()) {
            return null;
        }
        // Ratios are in hundredths: 100 is 1x, 150 is 1.5x.
        double target = zoom * 100;
        int last = Math.min(parameters.getMaxZoom(), ratios.size() - 1);
        int best = 0;
        for (int i = 1; i <= last; i++) {
            if (Math.abs(ratios.get(i) - target) < Math.abs(ratios.get(best) - target)) {
                best = i;
            }
        }
        if (best == parameters.getZoom()) {
            return null;
        }
        parameters.setZoom(best);
        return parameters;
    }
}
