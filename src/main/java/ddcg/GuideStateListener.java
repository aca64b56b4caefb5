/*
 * Lets caller code react when a guide appears and again when it is removed.
 */
package ddcg;

public interface GuideStateListener {
    void onShown(GuideController controller);

    void onRemoved(GuideController controller);
}
