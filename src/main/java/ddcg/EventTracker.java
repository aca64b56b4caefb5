/*
 * Passes an answer-page event and its parameters unchanged to StatReporter.report.
 */
package ddcg;

import java.util.Map;

/**
 * Stats events under the answer page's name.
 */
public class EventTracker {

    public static void track(String event, Map<String, String> params) {
        StatReporter.report(event, params);
    }
}
