/*
 * Turns HTML into styled text through HtmlUtil.fromHtml and passes the tag handler along.
 */
package common;

import ddcg.HtmlUtil;

public class RichText {

    public static CharSequence format(String html, RichTextHandler handler) {
        return HtmlUtil.fromHtml(html, handler);
    }
}
