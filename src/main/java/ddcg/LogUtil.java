/*
 * Writes debug, error and warning entries to the Android log.
 */
package ddcg;

import android.util.Log;

/**
 * The app's logging; every other log helper hands on to this one.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // The throwable's toString becomes the message, and its stack trace follows it.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void printStackTrace(Throwable t) {
        Log.w("LogUtil", t);
    }
}
