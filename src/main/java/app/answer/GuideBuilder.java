/*
 * Fills one ddcg.GuideScreen with highlights, a layout and options, which
 * DialogBuilder.addGuidePage then reads through the package-level screen field. The layout
 * listener is set up in addView but reads binder only when the layout is inflated, so
 * setBindViewListener may be called before or after addView as long as it comes before the guide
 * shows.
 */
package app.answer;

import android.view.View;

import com.app.hubert.guide.model.HighLight;

import ddcg.GuideController;
import ddcg.GuideLayoutListener;
import ddcg.GuideScreen;

/**
 * This page's names for a guide page, ddcg.GuideScreen.
 */
public class GuideBuilder {
    final GuideScreen screen = GuideScreen.create();
    private GuideViewBinder binder;

    public static GuideBuilder create() {
        return new GuideBuilder();
    }

    public static GuideBuilder newInstance() {
        return create();
    }

    public GuideBuilder addHighLight(View view, GuideComponent component) {
        screen.addHighlight(view, component.config);
        return this;
    }

    public GuideBuilder addHighLight(View view, HighLight.Shape shape, int round, int padding, GuideComponent component) {
        screen.addShapedHighlight(view, shape, round, padding, component.config);
        return this;
    }

    /** Leaves the view clear, with no listener of its own. */
    public GuideBuilder setTargetView(View view) {
        screen.addHighlight(view, null);
        return this;
    }

    /** Shows the layout on the page; a tap on a view of clickIds takes the guide away. */
    public GuideBuilder addView(int layoutRes, final int[] clickIds) {
        screen.setLayout(layoutRes).setLayoutListener(new GuideLayoutListener() {
            @Override
            public void onLayoutInflated(View view, final GuideController controller) {
                // Every id must name a view in the inflated layout, since findViewById's result is
                // used without a check; an empty array leaves the layout with no view that removes
                // the guide.
                for (int id : clickIds) {
                    view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            controller.remove();
                        }
                    });
                }
                // Read at inflation time, not when addView ran.
                if (binder != null) {
                    binder.onBind(view, new GuideDialog(controller));
                }
            }
        });
        return this;
    }

    public GuideBuilder setLayoutRes(int layoutRes, int[] clickIds) {
        return addView(layoutRes, clickIds);
    }

    public GuideBuilder setBindViewListener(GuideViewBinder binder) {
        this.binder = binder;
        return this;
    }

    public GuideBuilder setOutsideCancel(boolean cancelable) {
        screen.setCancelableAnywhere(cancelable);
        return this;
    }

    /**
     * Same as setOutsideCancel; the back key is set on DialogBuilder instead.
     */
    public GuideBuilder setCancelable(boolean cancelable) {
        return setOutsideCancel(cancelable);
    }
}
