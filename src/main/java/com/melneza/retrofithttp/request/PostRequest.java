/*
 * Collects form fields; execute() then sends them as one POST through the shared OkHttpClient to
 * the URL after RetrofitHttpManager.resolve(). The reply arrives on an OkHttp thread, where it is
 * timed and reported to the monitor, and deliver() then posts exactly one callback to the main
 * looper. The body text goes to onSuccess through an unchecked cast, so T must be String for the
 * value to be usable.
 */
package com.melneza.retrofithttp.request;

import android.os.Handler;
import android.os.Looper;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A form POST: the params are sent as form fields; the reply body reaches the callback as a
 * String on the main thread, a failed call or a non-2xx reply reaches onError.
 */
public class PostRequest {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    /**
     * LinkedHashMap sends fields in the order they were added; a repeated key replaces its value
     * but keeps its first place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(String key, String value) {
        // A null key or value is dropped without an error.
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public PostRequest params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> void execute(final SimpleCallBack<T> callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        // The start time is taken before the call is queued, so the reported time includes waiting
        // in OkHttp's dispatcher.
        final long start = System.currentTimeMillis();
        Request request = new Request.Builder().url(RetrofitHttpManager.resolve(url)).post(body.build()).build();
        RetrofitHttpManager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RetrofitHttpManager.monitor(url, -1, System.currentTimeMillis() - start);
                deliver(callBack, null, new ApiException(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully here, off the main thread, and string() also closes it; a
                // missing body becomes the empty string.
                String text = response.body() == null ? "" : response.body().string();
                RetrofitHttpManager.monitor(url, response.code(), System.currentTimeMillis() - start);
                // isSuccessful covers codes 200 to 299; any other reply goes to onError with its
                // code and status message, and the body text is dropped.
                if (response.isSuccessful()) {
                    deliver(callBack, text, null);
                } else {
                    deliver(callBack, null, new ApiException(response.code(), response.message()));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(final SimpleCallBack<T> callBack, final String text, final ApiException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback still gets the request sent and monitored; only the delivery is
                // skipped.
                if (callBack == null) {
                    return;
                }
                if (error != null) {
                    callBack.onError(error);
                } else {
                    callBack.onSuccess((T) text);
                }
            }
        });
    }
}
