/*
 * One shared instance: play, pause, resume, stop and release all act on ddcg's music player, while
 * playRaw alone plays through its sound player.
 */
package app.answer;

import android.content.Context;

/**
 * This page's name for the one music player and its sound player, ddcg.AudioPlayer.
 */
public class AudioPlayer {

    private static final AudioPlayer instance = new AudioPlayer();
    private final ddcg.AudioPlayer player = ddcg.AudioPlayer.getMusicPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    /**
     * Returns the same instance as getInstance, so its play, pause and other calls still reach the
     * music player; only playRaw goes through the sound player.
     */
    public static AudioPlayer getSoundInstance() {
        return instance;
    }

    public void play(String url) {
        player.play(url);
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public void playRaw(Context context, int rawRes) {
        ddcg.AudioPlayer.getSoundPlayer().playSound(context, rawRes);
    }
}
