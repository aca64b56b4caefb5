/*
 * Tests AudioPlayer's music player and MusicPlayer, which the third test shows plays through that
 * same player's MediaPlayer. Each source prepares as a 3 s clip with no delay, and idling the main
 * looper lets preparation complete. Cases cover pause and resume on one MediaPlayer, release
 * ending it, and a pause during preparation that keeps it from starting. They also cover
 * MusicPlayer resuming the same url at its position but starting a new url from 0.
 */
package ddcg;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PREPARED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private static final String SONG = "http://127.0.0.1/song.mp3";
    /**
     * The same player MusicPlayer plays through, so it is released after every test.
     */
    private final AudioPlayer music = AudioPlayer.getMusicPlayer();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        music.release();
    }

    @Test
    public void pausesAndResumesTheSameSourceAndReleaseFreesIt() {
        music.play(SONG);
        // Preparation completes only when the looper runs.
        idle();
        MediaPlayer player = music.player;
        assertEquals(STARTED, shadowOf(player).getState());

        music.pause();
        assertEquals(PAUSED, shadowOf(player).getState());
        music.resume();
        // Resume reuses the same MediaPlayer instead of building a new one.
        assertSame(player, music.player);
        assertEquals(STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(SONG), shadowOf(player).getDataSource());

        music.release();
        assertNull(music.player);
        assertEquals(END, shadowOf(player).getState());
        // Resume after release does nothing and creates no player.
        music.resume();
        assertNull(music.player);
    }

    @Test
    public void pauseWhilePreparingKeepsItFromStarting() {
        music.play(SONG);
        music.pause();
        // Preparation completes after the pause, and the player stays PREPARED instead of STARTED.
        idle();
        assertEquals(PREPARED, shadowOf(music.player).getState());
    }

    @Test
    public void pkPlayerStartsANewUrlAndGoesOnWithTheOldOne() {
        MusicPlayer pk = MusicPlayer.getInstance();
        pk.setUrl(SONG);
        pk.play();
        idle();
        // A set position lets resuming be told apart from restarting.
        shadowOf(music.player).setCurrentPosition(1000);
        pk.pause();
        // A second play of the same url resumes at once, with no idle needed.
        pk.play();
        assertEquals(STARTED, shadowOf(music.player).getState());
        assertEquals(1000, music.player.getCurrentPosition());

        pk.setUrl("http://127.0.0.1/next.mp3");
        pk.play();
        idle();
        assertEquals(DataSource.toDataSource("http://127.0.0.1/next.mp3"), shadowOf(music.player).getDataSource());
        // A new url starts from position 0.
        assertEquals(0, music.player.getCurrentPosition());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
