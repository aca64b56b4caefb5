/*
 * Returns ddcg.StatusBarUtil's builder for a fragment, for the caller to configure.
 */
package app.answer;

import androidx.fragment.app.Fragment;

import ddcg.StatusBarUtil;

public class StatusBarUtils {

    public static StatusBarUtil with(Fragment fragment) {
        return StatusBarUtil.with(fragment);
    }
}
