/*
 * Wraps the text in a SpannableString. Each TextSpan is then taken in list order: its first match
 * is found, and size, colour and optional bold spans are set over that match.
 */
package ddcg;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

/**
 * Styles pieces of a text: the first occurrence of each span's text gets its size (px), colour
 * and, if asked, bold. A piece the text does not contain is skipped. The other rich-text
 * builders hand on to this one.
 */
public class RichTextBuilder {

    public static CharSequence build(Context context, String text, List<? extends TextSpan> spans) {
        SpannableString result = new SpannableString(text);
        for (TextSpan span : spans) {
            // A null or empty piece maps to -1 and is skipped. Otherwise indexOf("") would return
            // 0 and give an empty range.
            int start = span.text == null || span.text.isEmpty() ? -1 : text.indexOf(span.text);
            if (start < 0) {
                continue;
            }
            // For example, the text "Win 5 coins" with the piece "5" gives start 4 and end 5.
            int end = start + span.text.length();
            // EXCLUSIVE_EXCLUSIVE means text inserted right at either edge of the range is not
            // styled.
            result.setSpan(new AbsoluteSizeSpan(span.size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new ForegroundColorSpan(span.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (span.bold) {
                result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    /**
     * An immutable description of one piece: its text, size, colour and bold flag.
     * SpanUtil.SpanItem extends this class.
     */
    public static class TextSpan {
        final String text;
        final int size;
        final int color;
        final boolean bold;

        public TextSpan(String text, int size, int color, boolean bold) {
            this.text = text;
            this.size = size;
            this.color = color;
            this.bold = bold;
        }
    }
}
