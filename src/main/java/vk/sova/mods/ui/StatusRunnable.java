/*
 * Sets a preference's summary to a fixed string when run; ProxyFragment.check posts it through
 * ViewUtils.runOnUiThread.
 */
package vk.sova.mods.ui;

import android.support.v7.preference.Preference;

class StatusRunnable implements Runnable {
    private final Preference preference;
    private final String status;

    StatusRunnable(Preference preference, String status) {
        this.preference = preference;
        this.status = status;
    }

    @Override
    public void run() {
        preference.setSummary(status);
    }
}
