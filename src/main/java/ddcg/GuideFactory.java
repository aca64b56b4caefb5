/*
 * Builds a guide fluently: with creates the builder, the setters record label, pages, listener and
 * back-key rule, and show hands them to a new GuideController. A boolean stored under the label in
 * the guide preferences marks it as seen, so each labelled guide shows once across launches unless
 * alwaysShow is set.
 */
package ddcg;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a guide over an activity and shows it, once per label unless it is always shown.
 */
public class GuideFactory {
    private static final String PREFS = "guide";
    private final Activity activity;
    private final List<GuideScreen> pages = new ArrayList<>();
    private String label;
    private boolean alwaysShow;
    private boolean backCancelable;
    private GuideStateListener listener;

    private GuideFactory(Activity activity) {
        this.activity = activity;
    }

    public static GuideFactory with(Activity activity) {
        return new GuideFactory(activity);
    }

    public GuideFactory setLabel(String label) {
        this.label = label;
        return this;
    }

    public GuideFactory addPage(GuideScreen page) {
        pages.add(page);
        return this;
    }

    public GuideFactory setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    /** Whether the back key takes the guide away; else the guide keeps the key to itself. */
    public GuideFactory setBackCancelable(boolean backCancelable) {
        this.backCancelable = backCancelable;
        return this;
    }

    public GuideFactory setGuideListener(GuideStateListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the guide unless its label has been shown before; the controller is returned either way. */
    public GuideController show() {
        GuideController controller = new GuideController(activity, pages, listener, backCancelable);
        // The flag is written before showing, so the guide counts as seen even if the user leaves
        // it at once. When nothing is shown, the returned controller's remove does nothing, since
        // its layer was never set.
        if (alwaysShow || !SpUtil.getBoolean(PREFS, label, false)) {
            SpUtil.putBoolean(PREFS, label, true);
            controller.show();
        }
        return controller;
    }
}
