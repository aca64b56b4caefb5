/*
 * Drives an AnswerVideoPlayer inside a Robolectric activity, where the shadowed media player
 * reports a first rendered frame 100 ms into any source. startUntil sets a source and starts it.
 * It then hands the texture view a surface by hand and advances the main looper until the player
 * reaches the wanted state. One test walks play, pause, resume and release through
 * VideoPlayerManager. The other clears the static isFragmentVisible first, so a video that becomes
 * ready ends up paused.
 */
package com.belvalix.answer.home.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import ddcg.VideoPlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerVideoPlayerTest {
    private AnswerVideoPlayer player;

    @Before
    public void setUp() {
        // The host's part: any source plays, and its first frame shows after 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // MediaInfo takes a duration of 3000 ms and a preparation delay of 0, so preparing
            // completes as soon as the looper runs.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
            info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        player = new AnswerVideoPlayer(activity);
        // The 320 by 240 layout matches the size passed with the hand-made surface in startUntil.
        activity.setContentView(player, new ViewGroup.LayoutParams(320, 240));
    }

    @After
    public void tearDown() {
        // isFragmentVisible is static and outlives a test, so a test that sets it false would
        // leave later tests seeing a hidden page.
        AnswerVideoPlayer.isFragmentVisible = true;
    }

    @Test
    public void playsPausesResumesAndIsReleased() throws Exception {
        startUntil(JZVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(JZMediaManager.isPlaying());

        player.pauseVideo();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PAUSE, player.currentState);
        assertFalse(JZMediaManager.isPlaying());

        player.resumeVideo();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);
        assertTrue(JZMediaManager.isPlaying());

        // Release goes through the manager, not the player. Idling the looper lets its posted work
        // run before the state is read back as NORMAL with no current player.
        VideoPlayerManager.getInstance().releaseAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
        assertNull(JZVideoPlayerManager.getCurrentJzvd());
    }

    @Test
    public void videoReadyWhilePageHiddenWaitsPaused() throws Exception {
        AnswerVideoPlayer.isFragmentVisible = false;
        startUntil(JZVideoPlayer.CURRENT_STATE_PAUSE);
        assertFalse(JZMediaManager.isPlaying());
        // Released so the paused player is not left held after the test.
        VideoPlayerManager.getInstance().releaseAll();
    }

    private void startUntil(int state) throws InterruptedException {
        player.setUp("http://127.0.0.1/video.mp4", 0);
        player.startVideo();
        // Robolectric's TextureView gets no surface of its own.
        JZMediaManager.textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // Up to 100 rounds of 50 ms of looper clock, about 5 s in all, which easily covers the 100
        // ms rendering-start offset. The 20 ms real sleep lets work off the main looper proceed
        // between rounds.
        for (int i = 0; i < 100 && player.currentState != state; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // If the loop ran out, this fails with the last state seen.
        assertEquals(state, player.currentState);
    }
}
