/*
 * Caps a frame layout's measured size. onMeasure narrows the width spec through constrain. For an
 * unspecified height it first measures freely, and measures again with a capped spec only when the
 * result is taller than maxHeight. The setters store the limit and request a layout, so a new cap
 * applies on the next measure pass.
 */
package vk.sova.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A FrameLayout no larger than its maximum width and height (0: no limit). */
public class ConstrainedFrameLayout extends FrameLayout {
    private int maxWidth, maxHeight;

    public ConstrainedFrameLayout(Context context) {
        super(context);
    }

    public ConstrainedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = constrain(widthMeasureSpec, maxWidth);
        // An unspecified height is measured as asked and then capped at the maximum.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (maxHeight <= 0 || getMeasuredHeight() <= maxHeight)
                return;
        }
        // Reached for EXACTLY and AT_MOST heights, and for an unspecified height that came out too
        // tall. For example, maxHeight 300 and a measured height of 500 lead to a second measure
        // with AT_MOST 300.
        super.onMeasure(widthMeasureSpec, constrain(heightMeasureSpec, maxHeight));
    }

    /**
     * Keeps the spec's mode but lowers its size to max, and turns UNSPECIFIED into AT_MOST max.
     * For example, EXACTLY 800 with max 600 gives EXACTLY 600, while max 0 or below returns the
     * spec unchanged.
     */
    private static int constrain(int spec, int max) {
        if (max <= 0)
            return spec;
        int mode = View.MeasureSpec.getMode(spec), size = View.MeasureSpec.getSize(spec);
        if (mode == View.MeasureSpec.UNSPECIFIED)
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
        return View.MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
    }
}
