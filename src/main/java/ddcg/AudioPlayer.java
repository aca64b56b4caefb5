/*
 * One shared music player wraps a single MediaPlayer, made on the first play() and reused after
 * reset(); a separate SoundPlayer plays short clips. prepared says whether the async prepare has
 * finished and playWhenReady whether playback is wanted. A pause() or resume() that comes before
 * preparing finishes only changes that wish, and the prepared listener acts on it. source holds
 * the current URL and stop() clears it, which is how resume() knows there is nothing to continue.
 */
package ddcg;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The app's music player, one MediaPlayer that plays a URL and pauses, resumes, stops and is
 * released, and its sound player for raw resources.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final AudioPlayer musicPlayer = new AudioPlayer();
    private static final SoundPlayer soundPlayer = new SoundPlayer();

    MediaPlayer player;
    private String source;
    private boolean prepared;
    private boolean playWhenReady;

    public static AudioPlayer getMusicPlayer() {
        return musicPlayer;
    }

    public static SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /** Plays the URL from its start, once it is ready. */
    public void play(String url) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (playWhenReady) {
                        mp.start();
                    }
                }
            });
        } else {
            // reset() returns the existing player to idle so setDataSource can be called again.
            player.reset();
        }
        source = url;
        // Cleared before the new prepare, so a pause() or resume() in between only changes
        // playWhenReady and never touches a player that is still preparing.
        prepared = false;
        playWhenReady = true;
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public void pause() {
        playWhenReady = false;
        // prepared is false whenever player is null, since release() runs stop() first, so this
        // check also guards the null player.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Goes on with the source where it paused; after stop() or release() there is none. */
    public void resume() {
        if (source == null) {
            return;
        }
        playWhenReady = true;
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.reset();
        }
        source = null;
        prepared = false;
        playWhenReady = false;
    }

    public void release() {
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Plays short raw sounds, each on its own MediaPlayer that is freed when it ends. */
    public static class SoundPlayer {

        public void playSound(Context context, int rawRes) {
            // MediaPlayer.create prepares the clip at once and returns null when it cannot, hence
            // the early return.
            MediaPlayer sound = MediaPlayer.create(context, rawRes);
            if (sound == null) {
                return;
            }
            sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            sound.start();
        }
    }
}
