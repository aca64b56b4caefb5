package com.danikula.videocache;

import android.content.Context;

/**
 * Stand-in for the video-cache proxy library, which no registry serves here: it caches nothing
 * and hands each URL on unchanged, so the player streams from the source.
 */
public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        // The library returns a local proxy or cached-file address here; this stub returns the
        // source URL.
        return url;
    }
}
