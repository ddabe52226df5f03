/*
 * Splits a proxy check result into two overridable hooks; the defaults only write a debug log
 * line.
 */
package vk.sova;

/**
 * Hears the result of Network.proxy().verify: onProxyEnabled when a VK proxy answered and is now
 * active, onProxyDisabled when none did. Both run on the main thread.
 */
public class NetworkProxyPreferences {
    /**
     * The method is final, so subclasses change the reactions through the hooks but never the
     * dispatch itself.
     */
    public final void proxyVerified(boolean enabled) {
        if (enabled)
            onProxyEnabled();
        else
            onProxyDisabled();
    }

    protected void onProxyEnabled() {
        Log.d("sova", "VK proxy enabled");
    }

    protected void onProxyDisabled() {
        Log.d("sova", "no VK proxy answers");
    }
}
