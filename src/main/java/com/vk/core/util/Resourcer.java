/*
 * Reads integers, pixel sizes and colours from a view's Resources by id.
 */
package com.vk.core.util;

import android.content.res.Resources;
import android.view.View;

/** A view's resources, read by id. */
public class Resourcer {
    private final Resources res;

    private Resourcer(Resources res) {
        this.res = res;
    }

    public static Resourcer from(View v) {
        return new Resourcer(v.getResources());
    }

    public int getInteger(int id) {
        return res.getInteger(id);
    }

    /**
     * Rounded to whole pixels, with any non-zero dimension giving at least 1.
     */
    public int getDimensionPixelSize(int id) {
        return res.getDimensionPixelSize(id);
    }

    public int getColor(int id) {
        // With a null theme, theme attributes in the colour aren't resolved.
        return res.getColor(id, null);
    }
}
