/*
 * Stores the application context in a static field once onCreate runs, and lazily builds one
 * HttpProxyCacheServer on it.
 */
package com.liquid.box;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class BaseApplication extends Application {

    private static Context context;
    private static HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Needs onCreate to have run first, since the server is built from the stored context; after
     * that, every call returns the same instance.
     */
    public static HttpProxyCacheServer getProxy() {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context);
        }
        return proxy;
    }
}
