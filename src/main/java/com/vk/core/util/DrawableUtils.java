/*
 * Tints a drawable resource with a colour resource, both resolved against the context's theme.
 */
package com.vk.core.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
    /** The drawable, its own copy, painted in the colour resource. */
    public static Drawable tint(Context c, int drawable, int colorRes) {
        // mutate gives this drawable its own state, so the filter doesn't tint other views showing
        // the same resource.
        Drawable d = c.getResources().getDrawable(drawable, c.getTheme()).mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colour.
        d.setColorFilter(c.getResources().getColor(colorRes, c.getTheme()), PorterDuff.Mode.SRC_IN);
        return d;
    }
}
