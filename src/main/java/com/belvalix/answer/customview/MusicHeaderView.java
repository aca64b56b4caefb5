/*
 * Inflates the header layout and keeps two Runnables on the view's own message queue: one turns
 * the scroll message, the other hides the barrage line. All scheduling goes through
 * scheduleMessages, which cancels any pending turn and posts a new one only when the page isn't
 * paused, no guide shows, there are at least two messages and the scroll line is visible. The turn
 * Runnable calls scheduleMessages again after each step, so the loop ends as soon as one of those
 * conditions fails.
 */
package com.belvalix.answer.customview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalix.answer.R;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.liquid.box.message.BarrageMessageEvent;

import java.util.List;

import ddcg.AppConfig;

/**
 * The header of a music question: whether a song is being guessed or all are done, the count of
 * songs guessed right, the lucky phone notice, the other players' scrolling messages and barrage
 * lines. The messages turn every few seconds unless the page is paused or a guide covers them.
 */
public class MusicHeaderView extends LinearLayout {

    /**
     * Also sets how long a barrage line stays on screen.
     */
    private static final long MESSAGE_TURN_MS = 3000;

    private final TextView stateText;
    private final TextView luckyPhoneText;
    private final TextView scrollText;
    private final TextView barrageText;
    private final TextView progressText;
    private List<String> scrollMessages;
    private int scrollIndex;
    private boolean paused;
    private boolean guideShowing;

    private final Runnable turnMessage = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with three messages the index goes 0, 1, 2, 0. It is posted only when
            // the list has more than one entry, so the modulo never divides by zero.
            scrollIndex = (scrollIndex + 1) % scrollMessages.size();
            scrollText.setText(scrollMessages.get(scrollIndex));
            scheduleMessages();
        }
    };

    private final Runnable hideBarrage = new Runnable() {
        @Override
        public void run() {
            barrageText.setVisibility(View.GONE);
        }
    };

    public MusicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.view_music_header, this);
        stateText = findViewById(R.id.tv_music_state);
        luckyPhoneText = findViewById(R.id.tv_lucky_phone);
        scrollText = findViewById(R.id.tv_scroll_msg);
        barrageText = findViewById(R.id.tv_barrage);
        progressText = findViewById(R.id.view_progress_answer);
        // Starts in the answering state so the header reads right before any question is bound.
        showAnswering();
    }

    public void bindQuestion(Activity activity, QuestionEntity question) {
        progressText.setText(activity.getString(R.string.answer_progress, question.getGame_level()));
    }

    public void showAnswering() {
        stateText.setText(R.string.answer_listening);
    }

    public void showEnd() {
        stateText.setText(R.string.answer_end);
        // Cancels the turn and hides the line; since scheduleMessages needs the line visible,
        // pause and resume won't restart it until showScrollMessages runs again.
        removeCallbacks(turnMessage);
        scrollText.setVisibility(View.GONE);
    }

    /** Shows the answering or the end state again, as the quiz's end text says. */
    public void refreshState() {
        // Reads the shared ddcg.AppConfig.endText, so the header follows whatever last set it;
        // null or empty means still answering.
        if (TextUtils.isEmpty(AppConfig.endText)) {
            showAnswering();
        } else {
            showEnd();
        }
    }

    public void hideProgress() {
        findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
    }

    public void showLuckyPhone() {
        luckyPhoneText.setVisibility(View.VISIBLE);
    }

    public void hideLuckyPhone() {
        luckyPhoneText.setVisibility(View.GONE);
    }

    public void setLuckyPhoneCount(int count) {
        luckyPhoneText.setText(getContext().getString(R.string.lucky_phone_count, count));
    }

    public void showScrollMessages(List<String> messages) {
        // The pending turn must go before the list is swapped, or a turn queued for the old list
        // would fire early on the new one.
        removeCallbacks(turnMessage);
        scrollMessages = messages;
        scrollIndex = 0;
        if (messages == null || messages.isEmpty()) {
            scrollText.setVisibility(View.GONE);
            return;
        }
        scrollText.setVisibility(View.VISIBLE);
        scrollText.setText(messages.get(0));
        scheduleMessages();
    }

    /** Shows one barrage line for a few seconds. */
    public void showBarrage(BarrageMessageEvent event) {
        // A new line replaces the one shown and restarts the three-second timer, so the earlier
        // line's timer cannot hide it early.
        removeCallbacks(hideBarrage);
        barrageText.setText(event.msg);
        barrageText.setVisibility(View.VISIBLE);
        postDelayed(hideBarrage, MESSAGE_TURN_MS);
    }

    /** While a guide shows over the header, the messages stay still. */
    public void setGuideShowing(boolean showing) {
        guideShowing = showing;
        scheduleMessages();
    }

    public void onGuideDismissed() {
        setGuideShowing(false);
    }

    public void pause() {
        paused = true;
        scheduleMessages();
    }

    public void resume() {
        paused = false;
        scheduleMessages();
    }

    private void scheduleMessages() {
        removeCallbacks(turnMessage);
        // A single message stays still, since there is nothing to turn to.
        if (!paused && !guideShowing && scrollMessages != null && scrollMessages.size() > 1
                && scrollText.getVisibility() == View.VISIBLE) {
            postDelayed(turnMessage, MESSAGE_TURN_MS);
        }
    }
}
