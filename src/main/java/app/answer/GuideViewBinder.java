/*
 * Callback that GuideBuilder.addView invokes with each inflated guide layout and a GuideDialog for
 * its controller.
 */
package app.answer;

import android.view.View;

public interface GuideViewBinder {
    /** Called with a guide page's layout once it is inflated on the guide. */
    void onBind(View view, GuideDialog dialog);
}
