/*
 * Read-only holder for a whole PK match: the match title, reward, opponent name and head, two
 * scoring ints and the full question list. It has only getters.
 */
package com.belvalix.answer.home.pk.entity;

import java.util.List;

/**
 * A whole PK match at once: every question with the robot's action on it.
 */
public class PkData {
    private String pk_title;
    private String reward;
    private String match_name;
    private String match_head;
    private int second_score;
    private int last_doubled;
    /**
     * Reuses PkQuestionData.QuestionInfoBean, so every question here carries its own answer_list
     * and match_action, the same shape as the single question in PkQuestionData.
     */
    private List<PkQuestionData.QuestionInfoBean> question_list;

    public String getPk_title() {
        return pk_title;
    }

    public String getReward() {
        return reward;
    }

    public String getMatch_name() {
        return match_name;
    }

    public String getMatch_head() {
        return match_head;
    }

    public int getSecond_score() {
        return second_score;
    }

    public int getLast_doubled() {
        return last_doubled;
    }

    public List<PkQuestionData.QuestionInfoBean> getQuestion_list() {
        return question_list;
    }
}
