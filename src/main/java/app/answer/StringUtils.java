/*
 * Tests strings with TextUtils.isEmpty, which counts both null and a zero-length string as empty.
 */
package app.answer;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }
}
