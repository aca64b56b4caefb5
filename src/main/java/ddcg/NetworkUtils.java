/*
 * Aliases for NetworkUtil. isNetworkAvailable and isConnected always give the same answer.
 */
package ddcg;

import android.content.Context;

/**
 * Network state under the names the PK screens use.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * The same check as isNetworkAvailable under another name.
     */
    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
