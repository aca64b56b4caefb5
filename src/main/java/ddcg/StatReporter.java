/*
 * Turns each stats event into one debug log line under the StatReporter tag.
 */
package ddcg;

import java.util.Map;

/**
 * Stats events: there is no stats service, so each event is logged with its parameters. The
 * other stats helpers hand on to this one.
 */
public class StatReporter {

    public static void report(String event, Map<String, String> params) {
        // A null map prints as {}, the same text an empty HashMap prints.
        LogUtil.d("StatReporter", event + " " + (params == null ? "{}" : params.toString()));
    }
}
