/*
 * Static helpers that share one Random. They give the screen's pixel size from the context's
 * display metrics, random ints, and a dp-to-px conversion based on the application context.
 */
package helper;

import android.content.Context;
import android.util.DisplayMetrics;

import com.liquid.box.BaseApplication;

import java.util.Random;

import ddcg.DensityUtil;

/**
 * Screen size, density and random numbers for the red-packet rain.
 */
public class CommonUtils {
    /**
     * All calls share this one Random, so successive draws continue a single sequence instead of
     * reseeding.
     */
    private static final Random random = new Random();

    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** A packet's amount, from 1 to max. */
    public static int randomAmount(int max) {
        // max must be at least 1, because nextInt throws for bounds of zero or below. For example,
        // max 5 gives a value from 1 to 5.
        return 1 + random.nextInt(max);
    }

    /** A number from 0 to bound - 1. */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    public static float dp2px(float dp) {
        // The application context is used, so callers need no Context.
        return DensityUtil.dp2px(BaseApplication.getContext(), dp);
    }
}
