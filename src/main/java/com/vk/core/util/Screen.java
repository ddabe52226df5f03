/*
 * Screen helpers: dp converts through V.dp, and isTablet reads the configuration's size class.
 */
package com.vk.core.util;

import android.content.Context;
import android.content.res.Configuration;

import me.grishka.appkit.utils.V;

public class Screen {
    public static int dp(int dp) {
        return V.dp(dp);
    }

    /** A large or extra large screen. */
    public static boolean isTablet(Context c) {
        // Masks out the size bits; LARGE and XLARGE compare greater or equal, while SMALL and
        // NORMAL compare less.
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
