/*
 * Reads the primary clip's first item as plain text through the application context. Each missing
 * piece (no manager, no clip, no items, no text) yields an empty string, so callers never get
 * null.
 */
package ddcg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.liquid.box.BaseApplication;

/**
 * Reads the clipboard's text.
 */
public class ClipBoardUtil {

    /** The first clip item as text, or "" when the clipboard holds none. */
    public static String paste() {
        Context context = BaseApplication.getContext();
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText turns the item into text even when it holds a URI or an intent rather than
        // plain text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
