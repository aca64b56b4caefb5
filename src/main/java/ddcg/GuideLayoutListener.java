/*
 * Hands a guide page's freshly inflated layout to caller code, together with the controller of the
 * guide showing it.
 */
package ddcg;

import android.view.View;

public interface GuideLayoutListener {
    /** Called with a guide page's layout once it is inflated on the guide. */
    void onLayoutInflated(View view, GuideController controller);
}
