/*
 * Reports whether a string is non-null and has at least one character.
 */
package ddcg;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }
}
