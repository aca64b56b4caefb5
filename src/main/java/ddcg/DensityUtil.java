/*
 * Converts dp and sp sizes to whole pixels using the current display metrics.
 */
package ddcg;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and sp to pixels; the other density helpers hand on to this one.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int sp2px(Context context, float sp) {
        return toPx(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int toPx(Context context, int unit, float value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28. The sp unit
        // also applies the user's font scale.
        return Math.round(TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics()));
    }
}
