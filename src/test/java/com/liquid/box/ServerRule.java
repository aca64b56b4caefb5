/*
 * A JUnit rule that, around each test, starts a GameServer, aims RetrofitHttpManager at its base
 * URL and lets any media source prepare as a 3 s clip. It also resets statics that carry over
 * between tests: the account's login flag, AppConfig.endText and ClickUtil's last tap time.
 * waitFor and settle alternate main-looper idling with short real sleeps, because replies are
 * posted to the main looper only after real network time passes. settle judges quiet by the
 * server's served count.
 */
package com.liquid.box;

import android.os.Looper;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ddcg.AccountManager;
import ddcg.AppConfig;
import ddcg.ClickUtil;

import gameserver.GameServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for a test: starts the game server stand-in on loopback, points the
 * base-URL setting at it and lets any media source play; waits for replies by idling the
 * main looper.
 */
public class ServerRule extends ExternalResource {
    public GameServer server;

    @Override
    protected void before() {
        server = GameServer.start();
        RetrofitHttpManager.setBaseUrl(server.baseUrl());
        // Duration 3000 ms, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        logout();
        // The end text comes with a question reply and is a static that outlives a test.
        AppConfig.endText = "";
        try {
            // The tap debounce is static and outlives a test, while Robolectric's clock starts anew.
            Field lastTap = ClickUtil.class.getDeclaredField("lastTime");
            lastTap.setAccessible(true);
            // The recorded tap is set one window before zero, so a tap at clock time 0 lies a full
            // window after it.
            lastTap.set(null, -ClickUtil.WINDOW_MS);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The account is a singleton that outlives a test: starts each one logged out. */
    public void logout() {
        try {
            Field login = AccountManager.class.getDeclaredField("login");
            login.setAccessible(true);
            // Only the private flag changes. Any other account data is left as it was.
            login.set(AccountManager.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected void after() {
        // Cleared so nothing afterwards is aimed at the stopped server's address.
        RetrofitHttpManager.setBaseUrl(null);
        server.stop();
    }

    /** Answers a question at the server as another device of the same player would. */
    public void answerAtServer(String questionId, String answerId) {
        final boolean[] done = new boolean[1];
        // Only the path of this address counts, because the manager sends requests to the base URL
        // set in before.
        RetrofitHttpManager.post("http://api.app.example/ent/game/submit_answer")
                .params("question_id", questionId).params("answer_id", answerId)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
        waitFor(() -> done[0]);
    }

    /** Idles the main looper until the condition holds; fails after 5 s. */
    public void waitFor(BooleanSupplier condition) {
        // The limit uses real time, because idling does not move the looper clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Idles the main looper until no request has been served for a while, so replies have arrived. */
    public void settle() {
        // Example: if the served count stays at 7 for ten 25 ms rounds, at least 250 ms pass with
        // no new request and the loop ends. Any new request resets quiet to 0.
        for (int quiet = 0, served = server.served(); quiet < 10; ) {
            idle(25);
            int now = server.served();
            quiet = now == served ? quiet + 1 : 0;
            served = now;
        }
        // A last pass runs anything the final reply posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        // Idling comes both before and after the sleep. The first pass runs queued work that may
        // send requests, and the second delivers replies that arrived meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
