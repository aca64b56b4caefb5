/*
 * Stand-in for the ad service's SDK (see AdUnionTool): a banner ad, a plain view that shows the
 * word "广告" once rendered.
 */
package com.liquid.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class UnionBannerAd {
    private final TextView view;

    UnionBannerAd(Context context) {
        view = createView(context);
    }

    public void render() {
        view.setText("广告");
    }

    public View getView() {
        return view;
    }

    /** The plain view every ad of the stand-in shows. */
    static TextView createView(Context context) {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.parseColor("#E0E0E0"));
        view.setTextColor(Color.parseColor("#333333"));
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public interface UnionBannerAdListener {
        void onLoad(List<UnionBannerAd> ads);

        void onError(int code, String message);
    }
}
