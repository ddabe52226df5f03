/*
 * Fills the area inside the view's padding with one color, drawn as a plain or rounded rectangle.
 * Each setter stores its value and invalidates, so onDraw picks up the change; only setColor
 * updates the paint.
 */
package com.vk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that's drawing just a single solid color.
 *
 */
public final class SolidColorView extends View {
    public SolidColorView(Context context) {
        super(context);
    }

    public SolidColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolidColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //
    // Fields
    //
    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    private float cornerRadius;
    private int color;

    //
    // Public methods
    //
    public final int getColor() {
        return color;
    }

    /**
     * onDraw draws with the paint, so the paint's color has to be set here as well as the field.
     */
    public final void setColor(int c) {
        color = c;
        paint.setColor(c);
        invalidate();
    }

    public final float getCornerRadius() {
        return cornerRadius;
    }

    public final void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    //
    // Overrides
    //
    @Override
    protected final void onDraw(Canvas canvas) {
        // A color value of 0 draws nothing, so a view whose color was never set stays blank.
        if (color != 0) {
            // Uses the measured size minus padding. For example, 100x40 with 8 padding on each
            // side gives a rectangle from 8,8 to 92,32.
            bounds.set(
                    getPaddingLeft(),
                    getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingBottom()
            );

            // Exactly zero draws square corners; any other value is used as both corner radii.
            if (cornerRadius == 0) {
                canvas.drawRect(bounds, paint);
            } else {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
        }
    }
}
