/*
 * The page id defaults to the page name, the simple class name, so a subclass that overrides
 * getPageName changes both.
 */
package com.liquid.box.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens; each names its page.
 */
public class AppBoxBaseActivity extends AppCompatActivity {

    public String getPageId() {
        return getPageName();
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }
}
