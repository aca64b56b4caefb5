/*
 * A singleton that shows a reward video through the ad SDK's manager. It relays the show, reward
 * and close callbacks to the caller's listener, and tags each one with the adAction passed in.
 */
package ddcg;

import com.liquid.union.sdk.AdUnionTool;

/**
 * Plays a reward video and tells the listener each step, with the caller's ad action.
 */
public class RewardVideoManager {

    private static final RewardVideoManager instance = new RewardVideoManager();

    public static RewardVideoManager getInstance() {
        return instance;
    }

    /**
     * The anonymous SDK listener captures both the listener and the action. Every callback of this
     * one showing therefore carries the same action string.
     */
    public void showAd(final AdListener listener, int scene, final String adAction) {
        AdUnionTool.getAdTool().getAdManager().showRewardVideoAd(new AdUnionTool.UnionRewardVideoListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow(adAction);
            }

            @Override
            public void onReward() {
                listener.onReward(adAction);
            }

            @Override
            public void onClose() {
                listener.onClose(adAction);
            }
        });
    }

    /**
     * Each callback receives the action string given to showAd, so a single listener can tell
     * apart the showings it serves.
     */
    public interface AdListener {
        void onAdShow(String mAdAction);

        void onReward(String mAdAction);

        void onClose(String mAdAction);

        void onError(String mAdAction);
    }
}
