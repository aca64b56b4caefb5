/*
 * Plays PkAnswerActivity matches under Robolectric with the same PkScreen helpers as the
 * PkAnswerActivity1 tests, using an intent with question id 1024. Besides scoring, the robot,
 * winning and losing, and the offline empty view, it checks the run display after consecutive
 * right answers. It also checks that an answer given just before a pause still counts, and that a
 * refused /ent/pk/get_question reply shows the empty view.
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
import static com.belvalix.answer.home.pk.PkScreen.resId;
import static com.belvalix.answer.home.pk.PkScreen.score;
import static com.belvalix.answer.home.pk.PkScreen.text;
import static com.belvalix.answer.home.pk.PkScreen.waitForQuestion;
import static com.belvalix.answer.home.pk.PkScreen.waitForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PkAnswerActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * For tests that never pause or resume, so they need only the activity.
     */
    private PkAnswerActivity start() {
        return controller().get();
    }

    private ActivityController<PkAnswerActivity> controller() {
        return Robolectric.buildActivity(PkAnswerActivity.class, PkScreen.intent("1024")).setup();
    }

    @Test
    public void rightAnswersScoreTheSecondsLeftAndShowTheRunAndAWrongOneScoresNothing() {
        PkAnswerActivity activity = start();
        int points = play(activity, true, 2);
        assertEquals(points, score(activity, R.id.left_nums));
        // After two right answers in a row, the run indicator shows with the two_yellow digit.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_x_view).getVisibility());
        assertEquals(R.drawable.two_yellow, resId(activity.findViewById(R.id.right_num).getBackground()));

        waitForQuestion(activity, "3/8");
        answer(activity, false);
        assertEquals(points, score(activity, R.id.left_nums));
    }

    @Test
    public void robotScoresAtItsSecond() {
        PkAnswerActivity activity = start();
        waitForQuestion(activity, "1/8");
        // the stand-in's robot answers the first song right at second 6: (10 - 6) * 2 points
        while (elapsed(activity) < 6) {
            assertEquals(0, score(activity, R.id.right_nums));
            passTime(100);
        }
        assertEquals(8, score(activity, R.id.right_nums));
    }

    @Test
    public void matchOfRightAnswersIsWonAndDismissingTheResultFinishes() {
        PkAnswerActivity activity = start();
        int points = playMatch(activity, true);
        Dialog dialog = PkScreen.resultDialog();
        assertEquals("挑战成功", text(dialog, R.id.pk_result_title));
        // The left score digits and the result text both agree with play's rule.
        assertEquals(points, score(activity, R.id.left_nums));
        assertTrue(text(dialog, R.id.pk_result_score).startsWith(points + " : "));
        dialog.findViewById(R.id.pk_result_btn).performClick();
        passTime(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matchOfWrongAnswersIsLost() {
        PkAnswerActivity activity = start();
        playMatch(activity, false);
        assertEquals("挑战失败", text(PkScreen.resultDialog(), R.id.pk_result_title));
        // With every answer wrong, the score stays 0.
        assertEquals(0, score(activity, R.id.left_nums));
    }

    @Test
    public void anAnswerGivenBeforeLeavingCountsAndComingBackAfterTheEndShowsTheResultOnce() {
        ActivityController<PkAnswerActivity> controller = controller();
        PkAnswerActivity activity = controller.get();
        int points = play(activity, true, 1); // before the robot's second
        // Pausing and resuming right after the first answer must keep its points.
        controller.pause().resume();
        // Questions 2 to 8 are answered wrong, so the final score is exactly the first answer's
        // points.
        play(activity, false, 2, 8);
        waitForResult(400);
        assertTrue(text(PkScreen.resultDialog(), R.id.pk_result_score).startsWith(points + " : "));
        controller.pause().resume();
        rule.settle();
        assertEquals(1, PkScreen.resultDialogs());
    }

    @Test
    public void aRefusedQuestionShowsTheEmptyView() {
        // A code 0 reply to the question request counts as a refusal.
        rule.server.route("/ent/pk/get_question", form -> GameServer.reply(0, "busy", null));
        PkAnswerActivity activity = start();
        rule.waitFor(() -> activity.findViewById(R.id.layout_net_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backIsSwallowedAndOfflineShowsTheEmptyViewWhoseTapRetries() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        PkAnswerActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_net_empty).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pk_content).getVisibility());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        shadowOf(manager).setActiveNetworkInfo(network);
        activity.findViewById(R.id.layout_net_empty).performClick();
        waitForQuestion(activity, "1/8");
    }
}
