/*
 * Pinch zoom for an image view. The scale detector sees every touch, and the first pinch swaps the
 * fitted layout for a matrix copied from it. Each later pinch multiplies that matrix by a clamped
 * factor around the fingers' focus, while scale tracks the total against the fitted size.
 */
package com.obdero.irctc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view and zooms with a pinch, between its fitted size and setMaxZoom
 * times that.
 */
@SuppressLint("AppCompatCustomView")
public class Zoom extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector detector;
    /**
     * Zoom relative to the fitted picture; each onScale keeps it between 1 and maxZoom.
     */
    private float scale = 1f;
    private float maxZoom = 3f;

    public Zoom(Context context) {
        super(context);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // From here on the fitted picture is scaled by the matrix.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the step so that scale times factor stays within the range. Example: at
                // scale 2.5 with maxZoom 3, a gesture factor of 1.5 becomes min(1.5, 1.2) = 1.2,
                // and scale becomes 3. At scale 1, a factor of 0.8 becomes max(1, 0.8) = 1, so the
                // image does not shrink.
                float factor = Math.max(1f / scale, Math.min(gesture.getScaleFactor(), maxZoom / scale));
                scale *= factor;
                matrix.postScale(factor, factor, gesture.getFocusX(), gesture.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Consumes every event and passes none to super, so the view gets no click or long-click
        // handling.
        return true;
    }
}
