/*
 * Passes the values straight to StatParams.create and returns its map.
 */
package common;

import java.util.HashMap;

import ddcg.StatParams;

public class EventParams {

    public static HashMap<String, String> create(String... values) {
        return StatParams.create(values);
    }
}
