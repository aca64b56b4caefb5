/*
 * A stateless singleton whose releaseAll forwards to the player library's static releaseAllVideos.
 */
package ddcg;

import cn.jzvd.JZVideoPlayer;

/**
 * Releases the videos that the video players play.
 */
public class VideoPlayerManager {

    private static final VideoPlayerManager instance = new VideoPlayerManager();

    public static VideoPlayerManager getInstance() {
        return instance;
    }

    public void releaseAll() {
        JZVideoPlayer.releaseAllVideos();
    }
}
