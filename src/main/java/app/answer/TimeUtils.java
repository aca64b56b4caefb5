/*
 * Formats a countdown second count as zero-padded hours, minutes and seconds.
 */
package app.answer;

import java.util.Locale;

public class TimeUtils {

    /** Seconds as HH:mm:ss; a negative count shows as 00:00:00. */
    public static String formatCountdown(long seconds) {
        long s = Math.max(0, seconds);
        // 3725 seconds gives 01:02:05; hours never wrap, so 360000 gives 100:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
