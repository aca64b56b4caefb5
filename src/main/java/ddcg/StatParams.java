/*
 * Builds a mutable HashMap of positional stats parameters, which callers may add to.
 */
package ddcg;

import java.util.HashMap;

/**
 * Starts the parameter map of a stats event; the given values that are not null go in as p1..p5.
 */
public class StatParams {

    public static HashMap<String, String> create(String... values) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // The key follows the value's position. For example, create("a", null, "c") gives
                // {p1=a, p3=c}, so a null never shifts the later keys.
                params.put("p" + (i + 1), values[i]);
            }
        }
        return params;
    }
}
