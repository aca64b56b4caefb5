package com.belvalix.answer.home.pk;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.belvalix.answer.R;
import com.liquid.box.ServerRule;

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
import static com.belvalix.answer.home.pk.PkScreen.score;
import static com.belvalix.answer.home.pk.PkScreen.text;
import static com.belvalix.answer.home.pk.PkScreen.waitForQuestion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PkAnswerActivity1Test {
    @Rule
    public ServerRule rule = new ServerRule();

    private ActivityController<PkAnswerActivity1> start() {
        return Robolectric.buildActivity(PkAnswerActivity1.class, PkScreen.intent("1024")).setup();
    }

    @Test
    public void rightAnswerScoresTheSecondsLeftAndAWrongOneNothing() {
        PkAnswerActivity1 activity = start().get();
        int points = play(activity, true, 1);
        assertEquals(points, score(activity, R.id.left_nums));

        waitForQuestion(activity, "2/8");
        answer(activity, false);
        assertEquals(points, score(activity, R.id.left_nums));
    }

    @Test
    public void robotScoresAtItsSecond() {
        PkAnswerActivity1 activity = start().get();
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
        PkAnswerActivity1 activity = start().get();
        int points = playMatch(activity, true);
        Dialog dialog = resultDialog();
        assertEquals("挑战成功", text(dialog, R.id.pk_result_title));
        assertTrue(text(dialog, R.id.pk_result_score).startsWith(points + " : "));
        dialog.findViewById(R.id.pk_result_btn).performClick();
        passTime(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matchOfWrongAnswersIsLost() {
        PkAnswerActivity1 activity = start().get();
        playMatch(activity, false);
        assertEquals("挑战失败", text(resultDialog(), R.id.pk_result_title));
    }

    @Test
    public void comingBackGoesOnWithTheMatchUntilItsLastSong() {
        ActivityController<PkAnswerActivity1> controller = start();
        PkAnswerActivity1 activity = controller.get();
        waitForQuestion(activity, "1/8");
        int second = elapsed(activity);
        controller.pause().resume();
        passTime(1000);
        assertEquals("1/8", progress(activity));
        assertEquals(second + 1, elapsed(activity));
        assertNull(resultDialog());

        play(activity, true, 7);
        waitForQuestion(activity, "8/8");
        controller.pause().resume();
        rule.waitFor(() -> resultDialog() != null); // submitted at once, with the clock held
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
