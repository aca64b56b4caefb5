/*
 * Empty default callbacks, so a page overrides only the ones it needs; DialogBuilder.setListener
 * maps guide events onto them.
 */
package app.answer;

/**
 * A guide's listener under this page's names; each page overrides the names it uses. A guide
 * calls onShow when shown, and onConfirm, onNextClick and onDismiss when taken away.
 */
public interface DialogListener {
    default void onShow(GuideDialog dialog) {
    }

    default void onConfirm(GuideDialog dialog) {
    }

    default void onNextClick(GuideDialog dialog) {
    }

    default void onDismiss(GuideDialog dialog) {
    }
}
