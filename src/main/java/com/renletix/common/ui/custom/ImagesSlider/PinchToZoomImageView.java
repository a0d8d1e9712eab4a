/*
 * Shows one image that can be zoomed with two fingers and dragged with one. All placement lives in
 * a single Matrix. fitImage resets it to fit and centre the image whenever a new bitmap arrives or
 * the view size changes. The scale listener and the drag in onTouchEvent each change the matrix,
 * and both then call keepInView, which corrects the position with shift on each axis. zoom holds
 * the scale relative to the fitted size, clamped from 1 to MAX_ZOOM.
 */
package com.renletix.common.ui.custom.ImagesSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen image that starts fitted to the view; two fingers zoom it up to four times and one
 * finger drags a zoomed image. The image is kept centred while smaller than the view and never
 * leaves a gap at an edge while larger.
 */
public class PinchToZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix matrix = new Matrix();
    /**
     * 1 means the fitted size. A drag is allowed only above it.
     */
    private float zoom = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public PinchToZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total zoom is clamped first, and only the ratio is applied. From 3.5
                // with a factor of 1.5, the zoom goes to 4 and the matrix scales by 4 / 3.5, about
                // 1.14.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                // Scaling about the gesture's focus point keeps the spot between the fingers
                // still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize, for example after rotation, refits the image and drops any zoom.
        fitImage();
    }

    /**
     * Scales the whole image into the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Skipped until both an image and a size exist. Whichever comes second does the fit.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio fits both sides. A 2000x1000 image in a 1080x1920 view gets 0.54,
        // becoming 1080x540, then moves down (1920 - 540) / 2 = 690.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    private void keepInView() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the image bounds through the matrix to get where the image now lies on screen.
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * The move along one axis that centres an image narrower than the view, or closes a gap
     * between an image edge and the view edge.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // An image that fits is centred. With width 800 at left 100 in a 1080 view, the move
            // is (1080 - 800) / 2 - 100 = 40, placing it at 140.
            return (size - (end - start)) / 2 - start;
        }
        // A larger image starting right of the view's left edge is pulled back to 0, so no gap
        // shows on that side.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The scale detector sees every event first. Its onScale runs inside this call, before the
        // drag step below.
        scaleDetector.onTouchEvent(event);
        // The drag follows the centre of the fingers still down, so adding or lifting a finger
        // restarts it from there instead of jumping.
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so its index is excluded.
        // At least one other finger is always counted.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        // A drag at zoom 1 is ignored, so the fitted image stays put.
        if (action == MotionEvent.ACTION_MOVE && zoom > 1f) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepInView();
        }
        // Kept on every event, including DOWN and UP, so the next move measures from the latest
        // centre.
        lastX = x;
        lastY = y;
        return true;
    }
}
