/*
 * Records the last hidden state passed to onHiddenChanged in fragmentHidden, offers an empty
 * initStatusBar hook, and makes each page name itself.
 */
package com.liquid.box.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's pages: keeps whether the page is hidden.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean fragmentHidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        fragmentHidden = hidden;
    }

    public void initStatusBar() {
    }

    public abstract String getPageName();
}
