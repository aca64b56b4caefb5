/*
 * Forwards to RichTextBuilder. SpanItem only renames TextSpan, so a List<SpanItem> matches the
 * builder's wildcard list type.
 */
package ddcg;

import android.content.Context;

import java.util.List;

/**
 * Rich text under the answer page's names.
 */
public class SpanUtil {

    public static CharSequence buildText(Context context, String text, List<SpanItem> items) {
        return RichTextBuilder.build(context, text, items);
    }

    public static class SpanItem extends RichTextBuilder.TextSpan {

        public SpanItem(String text, int size, int color, boolean bold) {
            super(text, size, color, bold);
        }
    }
}
