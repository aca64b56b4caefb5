/*
 * Wraps one GuideController; remove and dismiss make the same call, and instances are made only
 * inside this package, around a controller that already exists.
 */
package app.answer;

import ddcg.GuideController;

/**
 * This page's name for a shown guide, ddcg.GuideController.
 */
public class GuideDialog {
    private final GuideController controller;

    GuideDialog(GuideController controller) {
        this.controller = controller;
    }

    public void remove() {
        controller.remove();
    }

    public void dismiss() {
        controller.remove();
    }
}
