/*
 * Answers connectivity checks through ddcg.NetworkUtil; isConnected and isNetworkAvailable make
 * the same call, and isWifi asks whether the link is Wi-Fi.
 */
package app.answer;

import android.content.Context;

import ddcg.NetworkUtil;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtil.isWifi(context);
    }
}
