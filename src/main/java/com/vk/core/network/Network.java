/*
 * Builds one OkHttpClient for the whole app and rebuilds it when proxy settings change:
 * getDefaultClient builds it lazily, init picks the proxy by priority, and VKProxy.verify pings
 * candidates from Analytics' list and rebuilds after a success. Callers that kept a client from
 * earlier keep its old proxy until they ask again. The clients list is synchronized so a rebuild
 * and a lookup don't interleave.
 */
package com.vk.core.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vk.analytics.Analytics;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import vk.sova.Log;
import vk.sova.NetworkProxyPreferences;
import vk.sova.ViewUtils;
import vk.sova.mods.SOVA;
import vk.sova.mods.ui.ProxyFragment;

/**
 * The app's HTTP clients: every call of the app goes through them, so they are built with the
 * active proxy: the VK proxy (one of Analytics' list that answered the ping), Kate Mobile's (pref
 * "kateProxyAddress", host:port), the user's own (prefs "vkProxyHost", "vkProxyPort",
 * "vkSocksProxy"), else none.
 */
public class Network {
    private static final String PING_URL = "https://vk.com/ping.txt";

    private static final Network instance = new Network();
    /**
     * Holds at most one client; index 0 is the one every caller gets.
     */
    private final List<OkHttpClient> clients = Collections.synchronizedList(new ArrayList<OkHttpClient>());
    private final VKProxy proxy = new VKProxy();

    public static Network getInstance() {
        return instance;
    }

    public static OkHttpClient getDefaultClient() {
        // Locking here, and again in init, makes the empty check and the build one step, so two
        // threads can't both build.
        synchronized (instance.clients) {
            if (instance.clients.isEmpty())
                instance.init(SOVA.instance, false);
            return instance.clients.get(0);
        }
    }

    /** Builds the clients from the current proxy settings; those already built stay unless force. */
    public void init(Context context, boolean force) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (clients) {
            // Without force an existing client is kept, so a settings change takes effect only
            // through a forced init.
            if (!force && !clients.isEmpty())
                return;
            clients.clear();
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            // Priority: a verified VK proxy, then the kateProxy address, then the custom host and
            // port; with none set the client goes direct.
            if (proxy.isEnable()) {
                // The VK proxy is always used as HTTP.
                b.proxy(toProxy(pref.getString("vkProxy", null), Proxy.Type.HTTP));
            } else if (pref.getBoolean("kateProxy", false)) {
                useProxy(b, pref.getString("kateProxyAddress", null), Proxy.Type.HTTP);
            } else if (pref.getBoolean("customProxy", false)) {
                // SOCKS when "vkSocksProxy" is set, HTTP otherwise.
                b.proxy(new Proxy(pref.getBoolean("vkSocksProxy", false) ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                        InetSocketAddress.createUnresolved(pref.getString("vkProxyHost", ""), pref.getInt("vkProxyPort", -1))));
            }
            clients.add(b.build());
        }
    }

    /** Turns the VK proxy off; the clients are rebuilt at once when rebuild is set. */
    public void disableProxy(boolean rebuild) {
        // commit writes synchronously, so the init that follows reads prefs with the key already
        // removed.
        SOVA.pref.edit().remove("vkProxy").commit();
        if (rebuild)
            init(SOVA.instance, true);
    }

    public VKProxy proxy() {
        return proxy;
    }

    /** The proxy a mode names; a mode whose address is not set fails every call instead of going direct. */
    private static void useProxy(OkHttpClient.Builder b, String address, Proxy.Type type) {
        // Example: kateProxy on with an empty address makes every request throw "proxy address is
        // not set".
        if (address == null || address.isEmpty()) {
            b.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    throw new IOException("proxy address is not set");
                }
            });
        } else {
            b.proxy(toProxy(address, type));
        }
    }

    private static Proxy toProxy(String address, Proxy.Type type) {
        // Splits at the last colon: "host:3128" gives host "host" and port 3128; a missing colon
        // or a non-number port throws.
        int colon = address.lastIndexOf(':');
        return new Proxy(type, InetSocketAddress.createUnresolved(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
    }

    /** True when the ping through this client answers with ProxyFragment's payload. */
    static boolean ping(OkHttpClient client) {
        try (Response r = client.newCall(new Request.Builder().url(PING_URL).build()).execute()) {
            // Compares the whole body byte for byte, so a proxy that returns any other page, such
            // as a login or error page, fails the check.
            return Arrays.equals(r.body().bytes(), ProxyFragment.pingPayload);
        } catch (IOException e) {
            return false;
        }
    }

    /** The VK proxy mode: the user's choice (pref "vkProxyByUser") and the proxy verify found (pref "vkProxy"). */
    public class VKProxy {
        public boolean isEnable() {
            // Both are needed, the user's switch and a proxy found by verify; if either is missing
            // init falls through to the next mode.
            return SOVA.pref.getBoolean("vkProxyByUser", false) && SOVA.pref.getString("vkProxy", null) != null;
        }

        public void enableProxyByUser(boolean enable) {
            SOVA.pref.edit().putBoolean("vkProxyByUser", enable).commit();
        }

        /**
         * Pings through each proxy of the list off the main thread; the first that answers becomes
         * the active one. The listener hears the result on the main thread.
         */
        public void verify(final NetworkProxyPreferences listener) {
            // Copied on the calling thread, so proxies loaded after this aren't tried.
            final List<String> proxies = new ArrayList<>(Analytics.getInstance().database().getProxies());
            new Thread() {
                @Override
                public void run() {
                    String found = null;
                    for (String p : proxies) {
                        // Each candidate gets a fresh client without the app's settings, so the
                        // ping tests that proxy alone.
                        if (ping(new OkHttpClient.Builder().proxy(toProxy(p, Proxy.Type.HTTP)).build())) {
                            found = p;
                            break;
                        }
                        Log.d("sova", "VK proxy " + p + " doesn't answer");
                    }
                    // On success the address is saved with commit before the forced rebuild; on
                    // failure the old "vkProxy" is left as it was.
                    if (found != null) {
                        SOVA.pref.edit().putString("vkProxy", found).commit();
                        init(SOVA.instance, true);
                    }
                    final boolean enabled = found != null;
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.proxyVerified(enabled);
                        }
                    });
                }
            }.start();
        }
    }
}
