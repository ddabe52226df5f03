/*
 * Wraps an inflated error view: it attaches a retry click listener to the child R.id.error_retry
 * and passes visibility changes on to the wrapped view.
 */
package vk.sova.ui;

import android.view.View;

import vk.sova.R;

/** An error view with a retry button (R.id.error_retry). */
public class ErrorViewHelper {
    private final View view;

    public ErrorViewHelper(View view) {
        this.view = view;
    }

    public void setOnRetryListener(View.OnClickListener l) {
        view.findViewById(R.id.error_retry).setOnClickListener(l);
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }
}
