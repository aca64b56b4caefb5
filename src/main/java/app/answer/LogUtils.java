/*
 * Forwards logging to ddcg.LogUtil: debug and log make the same debug call, error logs an
 * exception under a tag, and logException prints a throwable's stack trace.
 */
package app.answer;

import ddcg.LogUtil;

public class LogUtils {

    public static void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void error(String tag, Exception e) {
        LogUtil.e(tag, e);
    }

    public static void logException(Throwable t) {
        LogUtil.printStackTrace(t);
    }
}
