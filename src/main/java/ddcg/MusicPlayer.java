/*
 * A singleton over the shared music AudioPlayer. It remembers the last URL and whether that URL
 * changed since playback last started. Pause, stop and release go straight to the player.
 */
package ddcg;

/**
 * The PK screens' name for the one music player: a URL is set, then played.
 */
public class MusicPlayer {

    private static final MusicPlayer instance = new MusicPlayer();
    private final AudioPlayer player = AudioPlayer.getMusicPlayer();
    private String url;
    /**
     * setUrl sets this flag and play(String) clears it. The flag decides whether play() restarts
     * or resumes.
     */
    private boolean urlChanged;

    public static MusicPlayer getInstance() {
        return instance;
    }

    public void setUrl(String url) {
        this.url = url;
        urlChanged = true;
    }

    /** Plays a newly set URL from its start, else goes on where the music paused. */
    public void play() {
        if (urlChanged) {
            play(url);
        } else {
            // If setUrl was never called, the flag is false and this call resumes.
            player.resume();
        }
    }

    public void play(String url) {
        this.url = url;
        // Clearing the flag makes the next play() resume rather than start the same URL over.
        urlChanged = false;
        player.play(url);
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }
}
