/*
 * Converts HTML into styled text without an image getter.
 */
package ddcg;

import android.text.Html;

/**
 * HTML to styled text; an empty or missing text gives "".
 */
public class HtmlUtil {

    public static CharSequence fromHtml(String html, HtmlTagHandler tagHandler) {
        // A null text stops here and never reaches Html.
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, null, tagHandler);
    }
}
