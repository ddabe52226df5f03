/*
 * Sets a preference's summary to a message saying the named proxy is not working; both are fixed
 * at construction.
 */
package vk.sova.mods.ui;

import android.support.v7.preference.Preference;

class ProxyNameRunnable implements Runnable {
    private final Preference preference;
    private final String name;

    ProxyNameRunnable(Preference preference, String name) {
        this.preference = preference;
        this.name = name;
    }

    @Override
    public void run() {
        preference.setSummary("Прокси " + name + " не работает ;(");
    }
}
