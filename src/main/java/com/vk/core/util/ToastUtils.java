/*
 * Shows short toasts from any thread by posting to the main thread with the application instance
 * as context, so no activity is needed.
 */
package com.vk.core.util;

import android.widget.Toast;

import vk.sova.ViewUtils;
import vk.sova.mods.SOVA;

/** A short toast, from any thread. */
public class ToastUtils {
    public static void showToast(int res) {
        // The resource string is resolved on the calling thread, before the post.
        showToast(SOVA.getString(res));
    }

    public static void showToast(final String text) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SOVA.instance, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
