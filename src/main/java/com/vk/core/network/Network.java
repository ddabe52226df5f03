package com.vk.core.network;

import okhttp3.OkHttpClient;

/** The app's HTTP clients: every call of the app goes through them. */
public class Network {
    private static final Network instance = new Network();
    private OkHttpClient client = new OkHttpClient();

    public static Network getInstance() {
        return instance;
    }

    public static OkHttpClient getDefaultClient() {
        return instance.client;
    }
}
