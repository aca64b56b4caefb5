/*
 * Builds one guide page by chaining calls from create(). Each setter stores its value in a field
 * and returns this. The fields are package-visible, so no getters are needed. Highlights are kept
 * in the order they were added, and every other setting keeps its default until a setter replaces
 * it.
 */
package ddcg;

import android.view.View;

import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a guide: the views it leaves clear, the dimming colour, the layout shown on it and
 * whether a tap anywhere closes it.
 */
public class GuideScreen {
    /**
     * Insertion order is kept, and no duplicate check is made, so adding the same view twice
     * stores two entries.
     */
    final List<Highlight> highlights = new ArrayList<>();
    /**
     * The default dim colour, used unless setBackgroundColor replaces it.
     */
    int backgroundColor = 0xB2000000;
    /**
     * Stays zero until setLayout is called.
     */
    int layoutRes;
    /**
     * Defaults to true, so a tap anywhere closes the page unless setCancelableAnywhere(false) is
     * called.
     */
    boolean cancelableAnywhere = true;
    GuideLayoutListener layoutListener;

    public static GuideScreen create() {
        return new GuideScreen();
    }

    public GuideScreen addHighlight(View view, HighlightConfig config) {
        // Delegates with the rounded-rectangle shape, a corner radius of 0 and padding of 0. The
        // area is therefore the view's exact bounds with square corners.
        return addShapedHighlight(view, HighLight.Shape.ROUND_RECTANGLE, 0, 0, config);
    }

    /** The area is the view's bounds grown by padding, with corners of the given radius. */
    public GuideScreen addShapedHighlight(View view, HighLight.Shape shape, int round, int padding, HighlightConfig config) {
        highlights.add(new Highlight(view, round, padding, config));
        return this;
    }

    public GuideScreen setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public GuideScreen setCancelableAnywhere(boolean cancelable) {
        cancelableAnywhere = cancelable;
        return this;
    }

    public GuideScreen setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public GuideScreen setLayoutListener(GuideLayoutListener listener) {
        layoutListener = listener;
        return this;
    }

    /**
     * An immutable record of one highlight: the view it leaves clear, its corner radius, its
     * padding and its tap behaviour.
     */
    static class Highlight {
        final View view;
        final int round;
        final int padding;
        final HighlightConfig config;

        Highlight(View view, int round, int padding, HighlightConfig config) {
            this.view = view;
            this.round = round;
            this.padding = padding;
            this.config = config;
        }
    }
}
