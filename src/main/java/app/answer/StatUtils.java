/*
 * Sends a named stats event with string parameters through ddcg.StatReporter; onEvent and
 * trackEvent make the same call.
 */
package app.answer;

import java.util.Map;

import ddcg.StatReporter;

public class StatUtils {

    public static void onEvent(String event, Map<String, String> params) {
        StatReporter.report(event, params);
    }

    public static void trackEvent(String event, Map<String, String> params) {
        StatReporter.report(event, params);
    }
}
