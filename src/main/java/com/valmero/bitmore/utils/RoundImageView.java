/*
 * Image view that clips its drawing to a rectangle with rounded corners of a fixed 16 pixels.
 * onLayout caches the view's size, and onDraw builds a closed path from that size and clips the
 * canvas to it before the image is drawn.
 */
package com.valmero.bitmore.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class RoundImageView extends AppCompatImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        // Below API 18, clipPath is not supported on hardware-accelerated canvases, so the view
        // falls back to a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    /**
     * 该view的宽度
     */
    float width;
    /**
     * 该view的高度
     */
    float height;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw; both stay 0 until the first layout, so any earlier draw is not
        // clipped.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view 16 pixels or smaller on either side is drawn unclipped, leaving room for the
        // corners.
        if (width > 16 && height > 16) {
            //绘制圆角
            Path path = new Path();
            path.moveTo(16, 0);
            path.lineTo(width - 16, 0);
            // Each corner is a quadratic curve whose control point is the corner itself. On a
            // 100x60 view the top edge runs from x=16 to 84 and then curves down to (100, 16).
            path.quadTo(width, 0, width, 16);
            path.lineTo(width, height - 16);

            path.quadTo(width, height, width - 16, height);
            path.lineTo(16, height);
            path.quadTo(0, height, 0, height - 16);
            path.lineTo(0, 16);
            path.quadTo(0, 0, 16, 0);
            // Clipping before super.onDraw keeps the image drawing inside the rounded shape.
            canvas.clipPath(path);

        }

        super.onDraw(canvas);

    }
}
