/*
 * Wraps a mutated drawable and tints it on every draw with SRC_IN, in the colour the
 * ColorStateList gives for the current state, so only the shape's alpha is kept. Bounds, alpha,
 * opacity and intrinsic size are passed through to the wrapped drawable, and a state change only
 * triggers a redraw.
 */
package vk.sova.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Draws a drawable in one colour, or in the colour its ColorStateList gives for the view's state. */
public class RecoloredDrawable extends Drawable {
    private final Drawable drawable;
    private final ColorStateList colors;

    public RecoloredDrawable(Drawable drawable, int color) {
        this(drawable, ColorStateList.valueOf(color));
    }

    public RecoloredDrawable(Drawable drawable, ColorStateList colors) {
        // mutate keeps the colour filter set in draw from reaching other drawables that share the
        // same constant state.
        this.drawable = drawable.mutate();
        this.colors = colors;
        // Takes the wrapped drawable's current bounds, and onBoundsChange writes them back to it.
        setBounds(drawable.getBounds());
    }

    @Override
    public void draw(Canvas canvas) {
        // The filter is set on every draw rather than on each state change, so the colour always
        // follows getState. The default colour covers states the list has no entry for.
        drawable.setColorFilter(colors.getColorForState(getState(), colors.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public boolean isStateful() {
        return colors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        // Reports a change only when the colours depend on state, though invalidateSelf runs
        // either way.
        return colors.isStateful();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }
}
