/*
 * Keeps one app-wide Database holding the proxy list that Network.VKProxy.verify copies and pings.
 * init fetches the list through Network's default client into a thread-safe list, then hands
 * control back on the main thread; calling init again appends to the same list.
 */
package com.vk.analytics;

import com.vk.core.network.Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;
import okhttp3.Response;
import vk.sova.Log;
import vk.sova.ViewUtils;
import vk.sova.mods.SOVA;

/**
 * Holds the list of VK proxies (host:port) that Network verifies. The list is loaded from the
 * address in pref "proxyListUrl": a text with one proxy a line.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();
    private final Database database = new Database();

    public static Analytics getInstance() {
        return instance;
    }

    public Database database() {
        return database;
    }

    public static class Database {
        /**
         * CopyOnWriteArrayList lets verify copy the list while init is still adding lines.
         */
        private final List<String> proxies = new CopyOnWriteArrayList<>();

        public List<String> getProxies() {
            return proxies;
        }

        /** Loads the list off the main thread, then runs the callback on the main thread. */
        public void init(final Runnable callback) {
            // Read on the calling thread; without the pref nothing is fetched, but the callback
            // still runs.
            final String url = SOVA.pref.getString("proxyListUrl", null);
            new Thread() {
                @Override
                public void run() {
                    if (url != null) {
                        try (Response r = Network.getDefaultClient().newCall(new Request.Builder().url(url).build()).execute()) {
                            // Trimmed lines with a colon are kept: "host:8080 " is stored as
                            // "host:8080", while a blank or port-less line is dropped.
                            for (String line : r.body().string().split("\n"))
                                if (line.trim().contains(":"))
                                    proxies.add(line.trim());
                        } catch (Exception e) {
                            // A failure keeps the lines added before it, and the callback still
                            // runs.
                            Log.e("sova", "proxy list not loaded", e);
                        }
                    }
                    ViewUtils.runOnUiThread(callback);
                }
            }.start();
        }
    }
}
