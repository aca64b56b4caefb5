/*
 * String equality that tolerates null: two nulls are equal, and a null never equals a non-null.
 */
package ddcg;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
