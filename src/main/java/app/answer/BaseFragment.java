/*
 * Records the hidden state from onHiddenChanged into pageHidden, which stays false until the first
 * change, and leaves the status bar and tab hooks empty for subclasses to override.
 */
package app.answer;

import androidx.fragment.app.Fragment;

/**
 * Base of the older pages: keeps whether the page is hidden.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean pageHidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        pageHidden = hidden;
    }

    public void applyStatusBar() {
    }

    public void updateTabState() {
    }

    protected abstract String getPageName();
}
