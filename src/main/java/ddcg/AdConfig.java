/*
 * Holds the answer banner slot id as a constant behind a getter.
 */
package ddcg;

/**
 * Ad slot ids.
 */
public class AdConfig {
    private static final long ANSWER_BANNER_SLOT_ID = 10001L;

    public static long getAnswerBannerSlotId() {
        return ANSWER_BANNER_SLOT_ID;
    }
}
