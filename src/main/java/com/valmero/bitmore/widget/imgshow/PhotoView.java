/*
 * Hands the zoom and pan to a PhotoViewHelper, which draws through the image matrix while the view
 * itself stays on the MATRIX scale type. Scale types, new images and frame size changes are passed
 * to the helper, whose update refits the photo and drops any zoom.
 */
package com.valmero.bitmore.widget.imgshow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView for a full-screen photo that can be zoomed and moved (see PhotoViewHelper). The
 * scale type set on it is the fit of the unzoomed photo.
 */
public class PhotoView extends AppCompatImageView {
    /**
     * Neither field has an initializer, so a value stored while the super constructor runs, such
     * as a scale type from XML, is not overwritten afterwards.
     */
    private PhotoViewHelper helper;
    /** A scale type set while the super constructor runs, before the helper exists. */
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new PhotoViewHelper(this);
        // Calling super here skips the override, so the view draws by matrix while the helper
        // keeps the requested fit.
        super.setScaleType(ScaleType.MATRIX);
        if (pendingScaleType != null) {
            helper.setScaleType(pendingScaleType);
        }
    }

    public void setOnPhotoTapListener(PhotoViewHelper.OnPhotoTapListener listener) {
        helper.setOnPhotoTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (helper == null) {
            pendingScaleType = scaleType;
        } else {
            helper.setScaleType(scaleType);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return helper == null ? super.getScaleType() : helper.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can set a drawable before the helper exists; the first layout's
        // setFrame then fits it.
        if (helper != null) {
            helper.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (helper != null) {
            helper.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (helper != null) {
            helper.update();
        }
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = super.setFrame(left, top, right, bottom);
        // Only a real size change refits, since update also resets the user's zoom.
        if (changed && helper != null) {
            helper.update();
        }
        return changed;
    }
}
