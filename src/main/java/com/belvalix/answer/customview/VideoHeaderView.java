/*
 * Builds the header of a video question from view_video_header and switches it between two states.
 * bindQuestion shows the player and the level count for a question, and showEnd swaps the player
 * for the end notice once no question is left. The player is a public field, so the page drives
 * playback on it directly; this view only toggles its visibility.
 */
package com.belvalix.answer.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalix.answer.R;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.belvalix.answer.home.video.AnswerVideoPlayer;

/**
 * The header of a video question: the player the page plays the question's video in, and the
 * count of songs guessed right.
 */
public class VideoHeaderView extends LinearLayout {

    public AnswerVideoPlayer videoPlayer;
    private final TextView endView;
    private final TextView progressText;

    public VideoHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_video_header, this);
        videoPlayer = findViewById(R.id.video_player);
        endView = findViewById(R.id.tv_video_end);
        progressText = findViewById(R.id.view_progress_answer);
    }

    public void bindQuestion(Activity activity, QuestionEntity question) {
        // Undoes a previous showEnd, so one header can be reused after the end notice was shown.
        videoPlayer.setVisibility(View.VISIBLE);
        endView.setVisibility(View.GONE);
        // Fills the answer_progress string with the question's game level.
        progressText.setText(activity.getString(R.string.answer_progress, question.getGame_level()));
    }

    /** No question is left: the player gives way to the end notice. */
    public void showEnd() {
        videoPlayer.setVisibility(View.GONE);
        endView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Hides the whole progress row, not just its text. bindQuestion never shows the row again,
        // so it stays hidden for the rest of this view's life.
        findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
    }
}
