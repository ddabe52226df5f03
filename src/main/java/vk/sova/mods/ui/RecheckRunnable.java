/*
 * Reruns check on the fragment held by the given ProxyReloadThread.
 */
package vk.sova.mods.ui;

class RecheckRunnable implements Runnable {
    final ProxyReloadThread thread;

    RecheckRunnable(ProxyReloadThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.fragment.check();
    }
}
