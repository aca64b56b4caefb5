/*
 * Converts dp and sp sizes to whole pixels for the given Context through ddcg.DensityUtil.
 */
package app.answer;

import android.content.Context;

import ddcg.DensityUtil;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return DensityUtil.sp2px(context, sp);
    }
}
