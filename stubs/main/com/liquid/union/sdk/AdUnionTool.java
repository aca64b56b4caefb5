/*
 * Stand-in for the ad service's SDK, which cannot be had here: it serves plain views showing the
 * word "广告" and a reward video that only reports its steps. Called members only.
 */
package com.liquid.union.sdk;

import android.os.Handler;
import android.os.Looper;

import com.liquid.box.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class AdUnionTool {

    private static final AdUnionTool adTool = new AdUnionTool();
    private final AdManager adManager = new AdManager();

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public static class AdManager {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /** Returns an ad fetched before; the stand-in keeps none. */
        public UnionBannerAd loadBannerAd(UnionAdSlot slot) {
            return null;
        }

        /** Hands the slot's count of banner ads to the listener on the main thread. */
        public void fetchBannerAd(final UnionAdSlot slot, final UnionBannerAd.UnionBannerAdListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<UnionBannerAd> ads = new ArrayList<>();
                    for (int i = 0; i < slot.adCount; i++) {
                        ads.add(new UnionBannerAd(BaseApplication.getContext()));
                    }
                    listener.onLoad(ads);
                }
            });
        }

        /** Plays a reward video: reports it shown, rewarded and closed, in that order. */
        public void showRewardVideoAd(final UnionRewardVideoListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow();
                    listener.onReward();
                    listener.onClose();
                }
            });
        }
    }

    public interface UnionRewardVideoListener {
        void onAdShow();

        void onReward();

        void onClose();
    }
}
