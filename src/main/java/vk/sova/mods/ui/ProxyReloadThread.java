package vk.sova.mods.ui;

import com.vk.core.network.Network;

import java.util.List;

import vk.sova.mods.SOVA;
import vk.sova.ytka.util.ReflectionUtil;

/**
 * Rebuilds Network's clients off the main thread, then re-runs the fragment's status check.
 */
class ProxyReloadThread extends Thread {
    final ProxyFragment fragment;

    ProxyReloadThread(ProxyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Network network = Network.getInstance();
        // Drop the cached clients so they are rebuilt with the current proxy settings
        ((List) ReflectionUtil.getObject(network, "clients")).clear();
        // Reinitialized after the clear, so check() pings with clients built from the current
        // settings.
        network.init(SOVA.instance, false);
        fragment.check();
    }
}
