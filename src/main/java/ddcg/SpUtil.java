/*
 * Reads and writes boolean preferences through the application context. Each call opens the named
 * SharedPreferences file in private mode.
 */
package ddcg;

import android.content.Context;

import com.liquid.box.BaseApplication;

/**
 * Boolean flags kept in the named preference file.
 */
public class SpUtil {

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        // apply() makes the value visible to later reads at once but writes it to disk
        // asynchronously.
        BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
