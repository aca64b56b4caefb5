package common;

import ddcg.HtmlTagHandler;

/**
 * The reward dialog's HTML tag handler: the app's one handler.
 */
public class RichTextHandler extends HtmlTagHandler {
}
