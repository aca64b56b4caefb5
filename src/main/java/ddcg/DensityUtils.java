/*
 * Offers two names for dp-to-pixel conversion, both passing straight to DensityUtil.dp2px with its
 * rounding.
 */
package ddcg;

import android.content.Context;

/**
 * dp to pixels under the names the PK screens use.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
