/*
 * Collects a label, guide pages, show and back-key options and a listener onto one
 * ddcg.GuideFactory, then shows it and returns the result wrapped as a GuideDialog. Each setter
 * returns the builder so calls chain, and each page comes from a GuideBuilder's screen field.
 */
package app.answer;

import android.app.Activity;

import ddcg.GuideController;
import ddcg.GuideFactory;
import ddcg.GuideStateListener;

/**
 * This page's names for building and showing a guide, ddcg.GuideFactory.
 */
public class DialogBuilder {
    private final GuideFactory factory;

    private DialogBuilder(Activity activity) {
        factory = GuideFactory.with(activity);
    }

    public static DialogBuilder with(Activity activity) {
        return new DialogBuilder(activity);
    }

    public DialogBuilder setLabel(String label) {
        factory.setLabel(label);
        return this;
    }

    public DialogBuilder setTag(String tag) {
        return setLabel(tag);
    }

    public DialogBuilder addGuidePage(GuideBuilder page) {
        factory.addPage(page.screen);
        return this;
    }

    /**
     * Same as addGuidePage: the page goes to the factory through addPage.
     */
    public DialogBuilder setGuideBuilder(GuideBuilder page) {
        return addGuidePage(page);
    }

    public DialogBuilder setAlwaysShow(boolean alwaysShow) {
        factory.setAlwaysShow(alwaysShow);
        return this;
    }

    /** Whether the back key closes the guide. */
    public DialogBuilder setCancelable(boolean cancelable) {
        factory.setBackCancelable(cancelable);
        return this;
    }

    public DialogBuilder setListener(final DialogListener listener) {
        factory.setGuideListener(new GuideStateListener() {
            @Override
            public void onShown(GuideController controller) {
                listener.onShow(new GuideDialog(controller));
            }

            @Override
            public void onRemoved(GuideController controller) {
                // One wrapper serves all three calls, which run in this order on every removal, so
                // a listener overriding several of them sees each one once per removal.
                GuideDialog dialog = new GuideDialog(controller);
                listener.onConfirm(dialog);
                listener.onNextClick(dialog);
                listener.onDismiss(dialog);
            }
        });
        return this;
    }

    public GuideDialog show() {
        return new GuideDialog(factory.show());
    }

    /**
     * Shows at once, the same as show; there is no separate build step.
     */
    public GuideDialog build() {
        return show();
    }
}
