/*
 * Plays PkAnswerActivity1 matches under Robolectric through PkScreen's helpers, which read the
 * score digits, the countdown and the progress text and tap answer rows. Each test starts the
 * activity with question id 1024 through start, then advances the main looper with passTime.
 * ServerRule's server answers the pk calls unless a test reroutes /ent/pk/question or /ent/pk/end
 * to return refusals. The tests cover scoring by seconds left, the robot's score, the result
 * dialog, pausing and resuming during and after a match, and the offline empty view.
 */
package com.belvalix.answer.home.pk;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.belvalix.answer.R;
import com.liquid.box.ServerRule;

import gameserver.GameServer;

import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.belvalix.answer.home.pk.PkScreen.answer;
import static com.belvalix.answer.home.pk.PkScreen.elapsed;
import static com.belvalix.answer.home.pk.PkScreen.passTime;
import static com.belvalix.answer.home.pk.PkScreen.play;
import static com.belvalix.answer.home.pk.PkScreen.playMatch;
import static com.belvalix.answer.home.pk.PkScreen.progress;
import static com.belvalix.answer.home.pk.PkScreen.resultDialog;
import static com.belvalix.answer.home.pk.PkScreen.resultDialogs;
import static com.belvalix.answer.home.pk.PkScreen.score;
import static com.belvalix.answer.home.pk.PkScreen.text;
import static com.belvalix.answer.home.pk.PkScreen.waitForQuestion;
import static com.belvalix.answer.home.pk.PkScreen.waitForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PkAnswerActivity1Test {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * Returns the controller rather than the activity, so tests can pause and resume it.
     */
    private ActivityController<PkAnswerActivity1> start() {
        return Robolectric.buildActivity(PkAnswerActivity1.class, PkScreen.intent("1024")).setup();
    }

    @Test
    public void rightAnswerScoresTheSecondsLeftAndAWrongOneNothing() {
        PkAnswerActivity1 activity = start().get();
        // play returns the points the rule expects, (10 - second) * 2, using the second of the
        // tap; a tap at second 3 gives 14.
        int points = play(activity, true, 1);
        assertEquals(points, score(activity, R.id.left_nums));

        waitForQuestion(activity, "2/8");
        // A wrong answer to question 2 leaves the score where question 1 put it.
        answer(activity, false);
        assertEquals(points, score(activity, R.id.left_nums));
    }

    @Test
    public void robotScoresAtItsSecondAndATapAfterTheTimeIsUpScoresNothing() {
        PkAnswerActivity1 activity = start().get();
        waitForQuestion(activity, "1/8");
        // the stand-in's robot answers the first song right at second 6: (10 - 6) * 2 points
        while (elapsed(activity) < 6) {
            assertEquals(0, score(activity, R.id.right_nums));
            passTime(100);
        }
        assertEquals(8, score(activity, R.id.right_nums));

        while (elapsed(activity) >= 0) { // the song's time runs out; the next is on its way
            passTime(100);
        }
        // One more step after the countdown stops, while progress still shows 1/8.
        passTime(100);
        assertEquals("1/8", progress(activity));
        // A tap in this gap between songs must not score.
        answer(activity, true);
        assertEquals(0, score(activity, R.id.left_nums));
    }

    @Test
    public void matchOfRightAnswersIsWonAndDismissingTheResultFinishes() {
        PkAnswerActivity1 activity = start().get();
        int points = playMatch(activity, true);
        Dialog dialog = resultDialog();
        assertEquals("挑战成功", text(dialog, R.id.pk_result_title));
        // The score text starts with the user's points, followed by the robot's.
        assertTrue(text(dialog, R.id.pk_result_score).startsWith(points + " : "));
        dialog.findViewById(R.id.pk_result_btn).performClick();
        // Lets the finish run on the main looper before checking.
        passTime(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matchOfWrongAnswersIsLostAndComingBackShowsTheResultOnce() {
        ActivityController<PkAnswerActivity1> controller = start();
        playMatch(controller.get(), false);
        assertEquals("挑战失败", text(resultDialog(), R.id.pk_result_title));
        // Resuming after the match has ended must not show a second result dialog; resultDialogs
        // counts every result dialog shown so far.
        controller.pause().resume();
        rule.settle();
        assertEquals(1, resultDialogs());
    }

    @Test
    public void aRefusedMatchShowsTheEmptyViewAndComingBackEndsNothing() {
        List<String> ends = new Vector<>();
        // A question reply with code 0 counts as a refusal, so the empty view shows.
        rule.server.route("/ent/pk/question", form -> GameServer.reply(0, "busy", null));
        // Records every end call, so the test can check that resuming never ends a match that
        // never started.
        rule.server.route("/ent/pk/end", form -> {
            ends.add(form.get("match_id"));
            return GameServer.reply(0, "no match", null);
        });
        ActivityController<PkAnswerActivity1> controller = start();
        View empty = controller.get().findViewById(R.id.layout_net_empty);
        rule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        controller.pause().resume();
        rule.settle();
        assertEquals(0, ends.size());
    }

    @Test
    public void aRefusedEndShowsTheEmptyViewWhoseTapSendsTheAnswersAgain() {
        List<String> sent = new Vector<>();
        // The first end call is refused with code 0 and later calls are accepted with a finished,
        // won result; sent holds each call's action_data.
        rule.server.route("/ent/pk/end", form -> {
            sent.add(form.get("action_data"));
            return GameServer.reply(sent.size() == 1 ? 0 : 1, "ok", GameServer.map("is_end", 1, "win", 1, "user_score", 1));
        });
        PkAnswerActivity1 activity = start().get();
        // Wrong answers to all 8 questions, then time passes until the end call is made, for up to
        // 400 steps of 50 ms.
        play(activity, false, 8);
        for (int i = 0; i < 400 && sent.isEmpty(); i++) {
            passTime(50);
        }
        View empty = activity.findViewById(R.id.layout_net_empty);
        rule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        rule.waitFor(() -> resultDialog() != null);
        // The retry sends the same answers as the refused call.
        assertEquals(sent.get(0), sent.get(1));
    }

    @Test
    public void comingBackGoesOnWithTheMatchWhereItsTimeIsUpToItsLastSong() throws InterruptedException {
        ActivityController<PkAnswerActivity1> controller = start();
        PkAnswerActivity1 activity = controller.get();
        waitForQuestion(activity, "1/8");
        // Leaves at second 4 of the first song.
        while (elapsed(activity) < 4) {
            passTime(100);
        }
        controller.pause();
        passTime(3000); // the screen's clock and
        Thread.sleep(3000); // the wall clock both run while away
        controller.resume();
        passTime(1000);
        assertEquals("1/8", progress(activity));
        assertNull(resultDialog());

        // Points are counted from here on; question 1 is answered only now, after the return.
        int points = play(activity, true, 4);
        waitForQuestion(activity, "5/8");
        // Leaves at second 8 of the fifth song, two seconds before its ten seconds run out.
        while (elapsed(activity) < 8) {
            passTime(100);
        }
        controller.pause();
        // Sleeping moves only the wall clock, yet the resumed screen still moves on to question 6.
        Thread.sleep(2100); // away while the song's time runs out, with the clock held
        controller.resume();
        waitForQuestion(activity, "6/8");
        assertNull(resultDialog());

        // Questions 6 to 8 are answered right; in play's rule the 8th counts double.
        points += play(activity, true, 6, 8);
        controller.pause().resume(); // the last song goes on with its answer
        waitForResult(400);
        assertTrue(text(resultDialog(), R.id.pk_result_score).startsWith(points + " : "));
    }

    @Test
    public void backIsSwallowedAndOfflineShowsTheEmptyViewWhoseTapRetries() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        PkAnswerActivity1 activity = start().get();
        View empty = activity.findViewById(R.id.layout_net_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pk_content).getVisibility());

        // The back press is sent as a down and up pair, and the activity must stay open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        shadowOf(manager).setActiveNetworkInfo(network);
        empty.performClick();
        rule.waitFor(() -> empty.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pk_content).getVisibility());
        waitForQuestion(activity, "1/8");
    }
}
