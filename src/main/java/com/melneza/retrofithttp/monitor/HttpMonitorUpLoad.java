/*
 * Samples about one in twenty finished HTTP requests and records each sampled request's status
 * code, keyed by URL path, in a multi-process SharedPreferences file. Every sampled record also
 * checks whether the network is up and 60 s have passed since the last collection. If so, a
 * background thread gathers the stored entries and clears the file. Records arriving while that
 * thread runs go to a second cache file, which the thread clears when it ends, and the collection
 * time is persisted so the interval spans restarts.
 */
package com.melneza.retrofithttp.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.melneza.baseutils.MultiprocessSharedPreferences;

import common.AppContextHolder;
import common.LogUtil;
import common.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpMonitorUpLoad {

    /**
     * A value of -1 means no collection time is known yet; otherwise it is a wall-clock time in
     * ms. It is volatile because the upload thread writes it while callers read it.
     */
    private volatile long lastUploadTime = -1;
    /**
     * Static, so one upload thread is tracked across all instances, while the uploading flag
     * belongs to each instance.
     */
    private static Thread uploadThread;
    private AtomicBoolean uploading = new AtomicBoolean(false);
    private static final String key_last_upload_time = "key_last_upload_time";
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences cacheSp;
    private static final long UPLOAD_INTERVAL = 60 * 1000;

    public HttpMonitorUpLoad() {
        context = AppContextHolder.getContext();
        sharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(context, "file_http_monitor", Context.MODE_PRIVATE);
        cacheSp = MultiprocessSharedPreferences.getSharedPreferences(context, "file_http_monitor_cache", Context.MODE_PRIVATE);
        // Without the stored key the value stays -1; with it, the getLong default is never used.
        if (sharedPreferences.contains(key_last_upload_time)) {
            lastUploadTime = sharedPreferences.getLong(key_last_upload_time, System.currentTimeMillis());
        }
    }


    public void addData(Status status) {
        if (status != null) {
            // Math.random is uniform in [0,1), so about 5 % of statuses are recorded and the rest
            // are dropped.
            double probability = 0.05;
            double randomValue = Math.random();
            if (randomValue < probability) {
                SharedPreferences.Editor editor;
                boolean useCacheSp = false;
                // While a collection runs, new records go to cacheSp so the thread's clear of the
                // main file does not erase them.
                if (uploading.get()) {
                    editor = cacheSp.edit();
                    useCacheSp = true;
                } else {
                    editor = sharedPreferences.edit();
                }
                Uri uri = Uri.parse(status.url);
                String host = uri.getHost();
                String path = uri.getPath();
                LogUtil.d("HttpMonitorUpLoad", "addData start-------------------------------------------" + "useCacheSp=" + useCacheSp);
                LogUtil.d("HttpMonitorUpLoad", "url=" + status.url + "   host=" + host + "   path=" + path);
                // The key is only the path, so a later request to the same path overwrites the
                // earlier one, and the host is only logged. For example, code 200 taking 3500 ms
                // stores "200_3s", and 2999 ms stores "200".
                if (status.time >= (3 * 1000)) {
                    editor.putString(path, status.code + "_3s");
                } else {
                    editor.putString(path, status.code + "");
                }
                editor.apply();
                upLoadData();
                LogUtil.d("HttpMonitorUpLoad", "addData end--------------------------------------" + "useCacheSp=" + useCacheSp);
            }
        }
    }

    private void saveLastUploadTime(long uploadTime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key_last_upload_time, uploadTime);
        editor.apply();
    }

    private synchronized boolean needUpLoad() {
        // The first check only starts the clock and persists it, so the first collection comes at
        // least one interval later.
        if (lastUploadTime == -1) {
            lastUploadTime = System.currentTimeMillis();
            saveLastUploadTime(lastUploadTime);
            return false;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return false;
        } else {
            LogUtil.d("HttpMonitorUpLoad", "needUpLoad " + "System.currentTimeMillis() - lastUploadTime=" + (System.currentTimeMillis() - lastUploadTime) + "   time=" + UPLOAD_INTERVAL);
            // The comparison is strictly greater: with a last time of 0, a current time of 60000
            // gives false and 60001 gives true.
            return System.currentTimeMillis() - lastUploadTime > UPLOAD_INTERVAL;
        }
    }


    private void upLoadData() {

        // Two guards keep one collection at a time: the flag covers this instance and the live
        // static thread covers the others.
        if (uploading.get()) {
            LogUtil.d("HttpMonitorUpLoad", "upLoadData " + " return-------------------------------------------");
            return;
        }

        if (uploadThread != null && uploadThread.isAlive()) {
            LogUtil.d("HttpMonitorUpLoad", "uploadThread " + " thread is alive----------------------");
            return;
        }
        if (needUpLoad()) {
            uploading.set(true);
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (sharedPreferences != null) {
                            Map<String, ?> all = sharedPreferences.getAll();
                            HashMap<String, String> upLoadMaps = handlerUpLoadMaps(all, false);
                            // The main file is cleared only when it held at least one entry
                            // besides the timestamp; the clear also drops the timestamp, which the
                            // finally block writes back right after.
                            if (upLoadMaps != null && upLoadMaps.size() > 0) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.clear();
                                editor.apply();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.d("HttpMonitorUpLoad", "upLoadData " + "error=" + e.getLocalizedMessage());
                    } finally {
                        uploading.set(false);
                        lastUploadTime = System.currentTimeMillis();
                        saveLastUploadTime(lastUploadTime);
                        // Runs even after an error. The cache file is cleared whenever it holds
                        // any key, and its entries are not moved into the main file.
                        if (cacheSp != null && handlerUpLoadMaps(cacheSp.getAll(), true) != null) {
                            SharedPreferences.Editor editor = cacheSp.edit();
                            editor.clear();
                            editor.apply();
                        }
                    }

                }
            });
            uploadThread.start();
        }

    }

    private HashMap<String, String> handlerUpLoadMaps(Map<String, ?> all, boolean useCacheSp) {
        if (all != null && all.size() > 0) {
            LogUtil.d("HttpMonitorUpLoad", "upLoadData " + "start" + " isCache=" + useCacheSp);
            Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
            HashMap<String, String> hashMap = new HashMap<>();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> next = iterator.next();
                // The timestamp is skipped because it shares the main file; every other value
                // written by this class is a String, so the cast holds. An empty or null map
                // returns null, which is why callers test for null.
                if (key_last_upload_time.equals(next.getKey())) {
                    continue;
                }
                hashMap.put(next.getKey(), (String) next.getValue());
            }
            LogUtil.d("HttpMonitorUpLoad", "upLoadData " + "end" + " size=" + hashMap.size() + "   isCache=" + useCacheSp);
            return hashMap;
        }
        return null;
    }

    public static class Status {

        String url;
        int code;
        long time;
        int network_type;

        /**
         * time is in ms and is compared with the 3000 ms threshold in addData.
         */
        public Status(String url, int code, long time) {
            this.url = url;
            this.code = code;
            this.time = time;
        }
    }

}
