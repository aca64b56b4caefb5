/*
 * Supplies Html.fromHtml with a tag handler that does nothing.
 */
package ddcg;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler for the dialogs' HTML texts. Html itself styles the tags they use (font colour,
 * b, br); any other tag is dropped and its text kept.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Both the opening and the closing calls return at once without touching output.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
