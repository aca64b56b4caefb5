/*
 * Forwards the connectivity check to ddcg.NetworkUtil with the same context.
 */
package common;

import android.content.Context;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return ddcg.NetworkUtil.isNetworkAvailable(context);
    }
}
