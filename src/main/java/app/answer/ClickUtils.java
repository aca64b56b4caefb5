/*
 * Forwards fast-click checks to ddcg.ClickUtil, either across all clicks or keyed by a view id.
 */
package app.answer;

import ddcg.ClickUtil;

public class ClickUtils {

    public static boolean isFastClick() {
        return ClickUtil.isFastClick();
    }

    public static boolean isFastClick(int id) {
        return ClickUtil.isFastClick(id);
    }
}
