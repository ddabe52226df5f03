/*
 * Main-thread and dialog helpers shared across the app. One static Handler on the main looper lets
 * any thread post work to the UI, and the dialog helpers log failures instead of throwing.
 */
package vk.sova;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

public class ViewUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable r) {
        // Always queues, even on the main thread, so r runs after the current message rather than
        // inline.
        handler.post(r);
    }

    /** Shows the dialog unless its window is already gone. */
    public static void showDialogSafety(Dialog d) {
        try {
            // Any exception from show is logged and swallowed, so the caller carries on.
            d.show();
        } catch (Exception e) {
            Log.e("sova", "dialog not shown", e);
        }
    }

    public static void dismissDialogSafety(Dialog d) {
        try {
            // A null dialog or one that is not showing is skipped, so calling this twice is
            // harmless.
            if (d != null && d.isShowing())
                d.dismiss();
        } catch (Exception e) {
            Log.e("sova", "dialog not dismissed", e);
        }
    }

    public static Drawable getDrawable(Context c, int res) {
        return c.getResources().getDrawable(res, c.getTheme());
    }

    /** Resolves a theme attribute such as R.attr.colorPrimary to its colour. */
    public static int fetchSystemColor(Context c, int attr) {
        TypedValue v = new TypedValue();
        // Passing true follows references to the final value; an unresolved attribute leaves data
        // at 0.
        c.getTheme().resolveAttribute(attr, v, true);
        return v.data;
    }
}
