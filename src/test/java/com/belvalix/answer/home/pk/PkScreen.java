/*
 * Static helpers the PK tests share for driving a match through what the screen shows. They turn
 * the digit images of the scores and the countdown back into numbers by their drawable resource
 * ids, find the right answer through SelectionsAdapter, and advance the main looper.
 * waitForQuestion, answer and play combine into the scoring rule the tests assert against.
 * waitForResult, resultDialog and resultDialogs find the result dialog among Robolectric's shown
 * dialogs, and every wait passes fake time with passTime.
 */
package com.belvalix.answer.home.pk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.R;
import com.belvalix.answer.home.pk.adapter.SelectionsAdapter;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reads and plays a PK screen the way a player sees it: digits, countdown, answer rows. */
class PkScreen {
    /**
     * Index i holds the black digit image for i, so indexOf on this array turns a drawable id back
     * into its digit.
     */
    static final int[] BLACK = {R.drawable.zero_black, R.drawable.one_black, R.drawable.two_black,
            R.drawable.three_black, R.drawable.four_black, R.drawable.five_black, R.drawable.six_black,
            R.drawable.seven_black, R.drawable.eight_black, R.drawable.nine_black};
    /**
     * Index i holds the countdown image shown after i seconds, ten_yellow at 0 and one_yellow at
     * 9, so indexOf gives the elapsed seconds.
     */
    static final int[] COUNTDOWN = {R.drawable.ten_yellow, R.drawable.nine_yellow, R.drawable.eight_yellow,
            R.drawable.seven_yellow, R.drawable.six_yellow, R.drawable.five_yellow, R.drawable.four_yellow,
            R.drawable.three_yellow, R.drawable.two_yellow, R.drawable.one_yellow};

    static Intent intent(String questionId) {
        return new Intent().putExtra("question_id", questionId);
    }

    /**
     * Advances the main looper's clock by millis, then sleeps briefly on the real clock and runs
     * whatever was posted meanwhile.
     */
    static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(3); // lets a reply from the server reach the main looper
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs tasks posted during the sleep without moving the clock any further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int resId(Drawable drawable) {
        // Gives 0 for a view with no background; 0 matches no entry in BLACK or COUNTDOWN, so
        // indexOf then returns -1.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Returns -1 when id is not in the array.
     */
    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** The number the digit images of left_nums or right_nums show. */
    static int score(Activity activity, int numsId) {
        LinearLayout nums = activity.findViewById(numsId);
        int value = 0;
        // Reads the digits left to right, so images for 1 and 4 give 1 * 10 + 4 = 14; a digit
        // image not in BLACK adds -1 in place of a digit.
        for (int i = 0; i < nums.getChildCount(); i++) {
            value = value * 10 + indexOf(BLACK, resId(nums.getChildAt(i).getBackground()));
        }
        return value;
    }

    /** Seconds gone on the countdown, -1 while it does not run. */
    static int elapsed(Activity activity) {
        // Returns -1 when the countdown image is missing or is not one of COUNTDOWN.
        return indexOf(COUNTDOWN, resId(activity.findViewById(R.id.count_down_num).getBackground()));
    }

    static String progress(Activity activity) {
        return ((TextView) activity.findViewById(R.id.progress_num)).getText().toString();
    }

    static SelectionsAdapter adapter(Activity activity) {
        return (SelectionsAdapter) ((RecyclerView) activity.findViewById(R.id.selections)).getAdapter();
    }

    /** Passes time until a question's rows show and its countdown runs, before the given second. */
    static void waitForQuestion(Activity activity, String progress) {
        RecyclerView rows = activity.findViewById(R.id.selections);
        // Up to 400 steps of 200 ms, 80 s of looper time, before failing with what the screen
        // showed.
        for (int i = 0; i < 400; i++) {
            // All four must hold: the progress text matches, the rows are visible, at least one
            // row is laid out and the countdown is running.
            if (progress.equals(progress(activity)) && rows.getVisibility() == View.VISIBLE
                    && rows.getChildCount() > 0 && elapsed(activity) >= 0) {
                return;
            }
            passTime(200);
        }
        throw new AssertionError("question " + progress + " never came: " + progress(activity) + " rows " + rows.getChildCount() + " elapsed " + elapsed(activity));
    }

    /** Taps the right answer, or a wrong one; returns the second it was tapped at. */
    static int answer(Activity activity, boolean right) {
        RecyclerView rows = activity.findViewById(R.id.selections);
        int rightPosition = adapter(activity).getRightPosition();
        // A wrong tap picks the row after the right one and wraps to 0 after the last child; with
        // 4 rows and the right answer at 3, it taps row 0.
        int position = right ? rightPosition : (rightPosition + 1) % rows.getChildCount();
        // Read before the click, so the returned second is the one at the moment of the tap.
        int second = elapsed(activity);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would throw here.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return second;
    }

    /** Answers the first questions of the match, right or wrong; returns the user's points by the rule. */
    static int play(Activity activity, boolean right, int questions) {
        return play(activity, right, 1, questions);
    }

    static int play(Activity activity, boolean right, int first, int last) {
        int points = 0;
        for (int question = first; question <= last; question++) {
            waitForQuestion(activity, question + "/8");
            int second = answer(activity, right);
            // A right answer scores (10 - second) * 2, doubled on question 8: a tap at second 2
            // gives 16 points, or 32 on the last question; a wrong answer scores 0.
            points += right ? (10 - second) * 2 * (question == 8 ? 2 : 1) : 0;
        }
        return points;
    }

    /** Plays the whole match and waits for the result dialog; returns the user's points by the rule. */
    static int playMatch(Activity activity, boolean right) {
        int points = play(activity, right, 8);
        // 400 steps of 50 ms, 20 s of looper time.
        waitForResult(400);
        return points;
    }

    static void waitForResult(int steps) {
        // Stops early once a result shows; the assertion fails if none shows within the steps.
        for (int i = 0; i < steps && resultDialog() == null; i++) {
            passTime(50);
        }
        assertTrue("no result dialog", resultDialog() != null);
    }

    static Dialog resultDialog() {
        // Only the latest dialog is checked, so a result dialog covered by a later dialog reads as
        // null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.pk_result_title) != null ? dialog : null;
    }

    static int resultDialogs() {
        int count = 0;
        // Does not check isShowing, so dismissed result dialogs count too; that lets tests prove a
        // second one was never shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.findViewById(R.id.pk_result_title) != null ? 1 : 0;
        }
        return count;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
