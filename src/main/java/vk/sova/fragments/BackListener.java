package vk.sova.fragments;

/** A fragment that gets the back press before its activity. */
public interface BackListener {
    /** True when the fragment has handled it. */
    boolean onBackPressed();
}
