/*
 * Holds a page and a visibility flag and, on build, sends one stats event: p_page_show when
 * visible, p_page_hide otherwise, with the page's name under the key page.
 */
package app.answer;

import java.util.HashMap;

/**
 * Reports a page becoming visible or hidden as a stats event named after the page.
 */
public class PageVisibilityBuilder {
    private final BaseFragment page;
    private boolean visible;

    private PageVisibilityBuilder(BaseFragment page) {
        this.page = page;
    }

    public static PageVisibilityBuilder of(BaseFragment page) {
        return new PageVisibilityBuilder(page);
    }

    /**
     * If this is never called the flag stays false, so build reports a hide.
     */
    public PageVisibilityBuilder setUserVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public void build() {
        HashMap<String, String> params = new HashMap<>();
        // getPageName is protected and callable here only because this class shares BaseFragment's
        // package.
        params.put("page", page.getPageName());
        StatUtils.onEvent(visible ? "p_page_show" : "p_page_hide", params);
    }
}
