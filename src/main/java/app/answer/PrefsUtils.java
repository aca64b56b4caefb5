/*
 * Reads and writes a boolean in a named preferences file through ddcg.SpUtil, with defValue as the
 * read's fallback.
 */
package app.answer;

import ddcg.SpUtil;

public class PrefsUtils {

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return SpUtil.getBoolean(file, key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        SpUtil.putBoolean(file, key, value);
    }
}
