/*
 * Static helpers: castToActivity walks a ContextWrapper chain to the first Activity, and equals
 * compares two objects that may be null.
 */
package vk.sova.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class Utils {
    /** The activity behind a context, unwrapping ContextWrappers; null when there is none. */
    public static Activity castToActivity(Context c) {
        while (c instanceof ContextWrapper) {
            // An Activity is itself a ContextWrapper, so it is tested inside the loop. A context
            // that is not a wrapper ends the search with null.
            if (c instanceof Activity)
                return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
