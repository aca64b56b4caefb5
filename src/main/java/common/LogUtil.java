/*
 * Debug logging that forwards tag and message to ddcg.LogUtil.d.
 */
package common;

public class LogUtil {

    public static void d(String tag, String msg) {
        ddcg.LogUtil.d(tag, msg);
    }
}
