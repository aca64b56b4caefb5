/*
 * One instance whose release calls releaseAll on ddcg.VideoPlayerManager, acting on all its
 * players rather than a single one.
 */
package app.answer;

/**
 * This page's name for ddcg.VideoPlayerManager.
 */
public class VideoPlayerManager {

    private static final VideoPlayerManager instance = new VideoPlayerManager();

    public static VideoPlayerManager getInstance() {
        return instance;
    }

    public void release() {
        ddcg.VideoPlayerManager.getInstance().releaseAll();
    }
}
