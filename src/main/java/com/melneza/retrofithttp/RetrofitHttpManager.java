/*
 * Static entry point for the HTTP layer. post() starts a request builder, getClient() gives the
 * one shared OkHttpClient, resolve() applies the base URL, and monitor() passes each finished
 * request's URL, code and time to one lazily made HttpMonitorUpLoad.
 */
package com.melneza.retrofithttp;

import com.melneza.retrofithttp.monitor.HttpMonitorUpLoad;
import com.melneza.retrofithttp.request.PostRequest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP layer: form POSTs over OkHttp. When a base URL is set, the scheme, host
 * and port of every request URL are replaced by it; unset, URLs go out as written.
 */
public class RetrofitHttpManager {

    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Volatile, so a base URL set on one thread is seen by resolve() on another.
     */
    private static volatile HttpUrl baseUrl;
    private static HttpMonitorUpLoad monitor;

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static void setBaseUrl(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed string, so a bad base URL
        // fails here, not per request.
        baseUrl = url == null ? null : HttpUrl.get(url);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static HttpUrl resolve(String url) {
        HttpUrl target = HttpUrl.get(url);
        HttpUrl base = baseUrl;
        if (base == null) {
            return target;
        }
        // Only scheme, host and port change; the path and query stay, so a path inside the base
        // URL is never added.
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /** Hands a finished request to the request monitor. */
    public static synchronized void monitor(String url, int code, long time) {
        if (monitor == null) {
            monitor = new HttpMonitorUpLoad();
        }
        monitor.addData(new HttpMonitorUpLoad.Status(url, code, time));
    }
}
