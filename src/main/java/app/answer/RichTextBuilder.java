/*
 * Passes text and a list of styles to ddcg.RichTextBuilder.build and returns the styled text;
 * TextStyle only renames TextSpan, taking text, size, color and bold as given.
 */
package app.answer;

import android.content.Context;

import java.util.List;

/**
 * Rich text under the personal page's names.
 */
public class RichTextBuilder {

    public static CharSequence build(Context context, String text, List<TextStyle> styles) {
        return ddcg.RichTextBuilder.build(context, text, styles);
    }

    public static class TextStyle extends ddcg.RichTextBuilder.TextSpan {

        public TextStyle(String text, int size, int color, boolean bold) {
            super(text, size, color, bold);
        }
    }
}
