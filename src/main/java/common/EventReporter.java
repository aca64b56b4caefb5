/*
 * Forwards the event name and params to StatReporter.report with nothing added.
 */
package common;

import java.util.Map;

import ddcg.StatReporter;

public class EventReporter {

    public static void report(String event, Map<String, String> params) {
        StatReporter.report(event, params);
    }
}
