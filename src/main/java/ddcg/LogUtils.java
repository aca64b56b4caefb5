/*
 * Thin aliases that forward to LogUtil. Both printStackTrace and printError log the throwable as a
 * warning.
 */
package ddcg;

/**
 * Logging under the names the PK screens use.
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        LogUtil.e(tag, t);
    }

    public static void printStackTrace(Throwable t) {
        LogUtil.printStackTrace(t);
    }

    /**
     * Gives the same output as printStackTrace.
     */
    public static void printError(Throwable t) {
        LogUtil.printStackTrace(t);
    }
}
