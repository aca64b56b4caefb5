/*
 * Extends the standard player with a pause and a resume that act only from the matching state, and
 * a static visibility flag checked when a video becomes prepared. Because the flag is static, one
 * value covers every instance on screen.
 */
package com.belvalix.answer.home.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * The answer page's video player. A video that gets ready while the page is not shown waits
 * paused.
 */
public class AnswerVideoPlayer extends JZVideoPlayerStandard {

    /** Whether the answer page is the one shown; the page sets it. */
    public static boolean isFragmentVisible = true;

    public AnswerVideoPlayer(Context context) {
        super(context);
    }

    public AnswerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Checked after super.onPrepared() so the pause comes after whatever the base class does
        // on prepare.
        if (!isFragmentVisible) {
            pauseVideo();
        }
    }

    public void pauseVideo() {
        // From any other state this does nothing, so a second call changes nothing.
        if (currentState == CURRENT_STATE_PLAYING) {
            JZMediaManager.pause();
            onStatePause();
        }
    }

    public void resumeVideo() {
        if (currentState == CURRENT_STATE_PAUSE) {
            JZMediaManager.start();
            onStatePlaying();
        }
    }
}
