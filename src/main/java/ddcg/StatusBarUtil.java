/*
 * A builder bound to a fragment. setDarkFont only records the choice, and apply writes it into the
 * flags of the host activity's decor view. Nothing changes until apply is called.
 */
package ddcg;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Sets the status bar's icons dark or light for a page: with(page).setDarkFont(true).apply().
 */
public class StatusBarUtil {
    private final Fragment fragment;
    /**
     * Defaults to false, so calling apply without setDarkFont clears the light-status-bar flag and
     * gives light icons.
     */
    private boolean darkFont;

    private StatusBarUtil(Fragment fragment) {
        this.fragment = fragment;
    }

    public static StatusBarUtil with(Fragment fragment) {
        return new StatusBarUtil(fragment);
    }

    public StatusBarUtil setDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public void apply() {
        Activity activity = fragment.getActivity();
        // Returns without effect when the fragment has no activity, or when the OS is older than
        // Android 6.0 (M), which lacks the light-status-bar flag.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The current flags are the starting point, so only the light-status-bar bit changes and
        // every other system UI setting stays as it was.
        int flags = decor.getSystemUiVisibility();
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
