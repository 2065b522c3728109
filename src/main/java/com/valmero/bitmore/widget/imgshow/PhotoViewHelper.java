package com.valmero.bitmore.widget.imgshow;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView through its image matrix: pinch to zoom (1x to 3x), double tap to
 * zoom in or back out, drag to move a zoomed photo. The photo is kept on screen and centred where
 * it is smaller than the view. A single tap is reported to the OnPhotoTapListener.
 */
public class PhotoViewHelper implements View.OnTouchListener {
    private static final float MIN_SCALE = 1f;
    private static final float DOUBLE_TAP_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /** Fits the drawable into the view by the scale type. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener onPhotoTapListener;

    public PhotoViewHelper(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    float x = e.getX();
                    float y = e.getY();
                    if (rect != null && rect.width() > 0 && rect.height() > 0) {
                        x = (x - rect.left) / rect.width();
                        y = (y - rect.top) / rect.height();
                    }
                    onPhotoTapListener.onPhotoTap(PhotoViewHelper.this.imageView, x, y);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : MIN_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * The fit of the unzoomed photo; the view itself always draws through its matrix.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
            update();
        }
    }

    /**
     * Fits a new drawable or a new view size again and drops the zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(source, target, scaleToFit());
        }
        applyMatrix();
    }

    private Matrix.ScaleToFit scaleToFit() {
        switch (scaleType) {
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed or pinching, the photo keeps the gesture from a scrolling parent (a pager).
        ViewParent parent = v.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        displayRect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return displayRect;
    }

    /**
     * Keeps a zoomed photo on screen, centred on an axis where it is smaller than the view, and
     * hands the matrix to the view.
     */
    private void applyMatrix() {
        // Back at the unzoomed scale the photo returns to its scale type's place.
        if (getScale() <= MIN_SCALE + 0.001f) {
            suppMatrix.reset();
        }
        RectF rect = suppMatrix.isIdentity() ? null : getDisplayRect();
        if (rect != null) {
            float dx = bound(rect.left - imageView.getPaddingLeft(), rect.width(),
                    imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight());
            float dy = bound(rect.top - imageView.getPaddingTop(), rect.height(),
                    imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom());
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * The shift that brings a span starting at start with the given size into a view of viewSize.
     */
    private float bound(float start, float size, int viewSize) {
        if (viewSize <= 0) {
            return 0;
        }
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (start + size < viewSize) {
            return viewSize - (start + size);
        }
        return 0;
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
