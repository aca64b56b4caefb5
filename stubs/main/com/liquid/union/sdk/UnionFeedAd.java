/*
 * Stand-in for the ad service's SDK (see AdUnionTool): a feed ad, a plain view that shows the
 * word "广告" once rendered.
 */
package com.liquid.union.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class UnionFeedAd {
    private final TextView view;

    public UnionFeedAd(Context context) {
        view = UnionBannerAd.createView(context);
    }

    public View getView() {
        return view;
    }

    /** The stand-in has no ad page for the click views to open. */
    public void setClickViews(List<View> views) {
    }

    public void render() {
        view.setText("广告");
    }

    public void release() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
