/*
 * Lays out its children as a row of square buttons of equal size, each as large as the smaller of
 * the height and the width divided by the child count, and centres each one vertically.
 */
package vk.sova.mods.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class NPlayerControls extends ViewGroup {

    public NPlayerControls(Context context) {
        super(context);
    }

    public NPlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPlayerControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(0, widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int buttonCount = getChildCount();
        int buttonSize = (int) Math.min(height, (float) width/buttonCount);
        int childSpec = MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < buttonCount; i++) {
            View child = getChildAt(i);
            child.measure(childSpec, childSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Button centres fall at one, three and five sixths of the width, which is spacing for
        // three buttons. For example, width 600 gives centres at 100, 300 and 500.
        int space = (r-l)/6;
        int h = b-t;
        int buttonCount = getChildCount();
        for (int i = 0; i < buttonCount; i++) {
            View child = getChildAt(i);
            // Each button is shifted left by half its own width so that it is centred on its slot.
            int x = space+2*space*i-child.getMeasuredWidth()/2;
            int y = (h-child.getMeasuredHeight())/2;
            getChildAt(i).layout(x, y, x+child.getMeasuredWidth(), y+child.getMeasuredHeight());
        }
    }
}
