/*
 * Debounces taps with one shared record of the last accepted control id and time. An accepted tap
 * on any other control replaces that record.
 */
package ddcg;

import android.os.SystemClock;

/**
 * Click debounce: a tap on the same control within WINDOW_MS of the last accepted one is a fast
 * click and should be ignored. Refused taps do not move the window.
 */
public class ClickUtil {
    public static final long WINDOW_MS = 500;
    private static final int ANY_VIEW = -1;

    private static int lastId = ANY_VIEW;
    /**
     * Starting at minus the window lets the first tap pass, because the elapsed clock is never
     * negative and so now minus lastTime is at least WINDOW_MS.
     */
    private static long lastTime = -WINDOW_MS;

    public static boolean isFastClick() {
        return isFastClick(ANY_VIEW);
    }

    public static synchronized boolean isFastClick(int id) {
        long now = SystemClock.elapsedRealtime();
        // Example: id 5 is accepted at 1000 ms and refused at 1300 (300 < 500); a tap on id 7 at
        // 1350 is accepted and takes over the record, so id 5 at 1400 passes too.
        if (id == lastId && now - lastTime < WINDOW_MS) {
            return true;
        }
        lastId = id;
        lastTime = now;
        return false;
    }
}
