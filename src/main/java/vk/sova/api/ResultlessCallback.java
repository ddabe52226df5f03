/*
 * Adapts Callback<Boolean> for callers that only care that a request finished.
 */
package vk.sova.api;

import android.app.Fragment;

import vk.sova.mods.SOVA;

/** A callback that needs no result; a failure shows its error. */
public abstract class ResultlessCallback implements Callback<Boolean> {
    private final Fragment fragment;

    public ResultlessCallback() {
        this(null);
    }

    public ResultlessCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void success();

    @Override
    public void success(Boolean result) {
        // The Boolean is ignored, so a false answer still counts as success.
        success();
    }

    @Override
    public void fail(VKAPIRequest.VKErrorResponse error) {
        // The fragment's activity is used only while it is attached; otherwise SOVA.instance
        // provides the toast's context.
        error.showToast(fragment != null && fragment.getActivity() != null ? fragment.getActivity() : SOVA.instance);
    }
}
