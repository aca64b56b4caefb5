/*
 * One shared manager; each getFeedAd() call builds a new UnionFeedAd on the application context
 * and keeps no reference to it.
 */
package common;

import com.liquid.box.BaseApplication;
import com.liquid.union.sdk.UnionFeedAd;

/**
 * Hands out the feed ad that the reward dialog shows.
 */
public class FeedAdManager {

    private static final FeedAdManager instance = new FeedAdManager();

    public static FeedAdManager getInstance() {
        return instance;
    }

    public UnionFeedAd getFeedAd() {
        return new UnionFeedAd(BaseApplication.getContext());
    }
}
