/*
 * Returns the clipboard text as read by ddcg.ClipBoardUtil.
 */
package app.answer;

import ddcg.ClipBoardUtil;

public class ClipBoardUtils {

    public static String paste() {
        return ClipBoardUtil.paste();
    }
}
