// Stand-in for the appkit library, which no registry serves: only the members the app calls.
package me.grishka.appkit.utils;

import android.content.res.Resources;

public class V {
    /** Density-independent pixels to whole pixels of this screen. */
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
