/*
 * Describes one step of a PK match: the match header fields it shares with PkData, running totals,
 * and a single QuestionInfoBean for the question now asked. The question nests its choices as
 * AnswerListBean items and the robot's move as a MatchActionBean, so a reader goes from
 * question_info to answer_list and match_action. Every member is a read-only getter. The nested
 * classes are static, so PkData can hold a list of questions without any PkQuestionData around
 * them.
 */
package com.belvalix.answer.home.pk.entity;

import java.util.List;

/**
 * One question of a PK match, asked one at a time, with the match's scoring rules and the user's
 * current run of right answers.
 */
public class PkQuestionData {
    private String pk_title;
    private String reward;
    private String match_name;
    private String match_head;
    private int second_score;
    private int last_doubled;
    /**
     * Totals and count for the match as a whole, kept beside the single question_info rather than
     * inside it.
     */
    private int total_score;
    private int total_time;
    private int question_count;
    /**
     * The run of right answers the class comment names; AppConfig.continuousWinStyle "d" hides the
     * counter that shows it.
     */
    private int continue_win;
    private QuestionInfoBean question_info;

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

    public int getTotal_score() {
        return total_score;
    }

    public int getTotal_time() {
        return total_time;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public int getContinue_win() {
        return continue_win;
    }

    public QuestionInfoBean getQuestion_info() {
        return question_info;
    }

    /**
     * One question as sent: its index, title text, play_url, its choices in order and the robot's
     * move on it. PkData lists these; PkQuestionData holds one.
     */
    public static class QuestionInfoBean {
        private int index;
        private String title;
        private String play_url;
        private List<AnswerListBean> answer_list;
        private MatchActionBean match_action;

        public int getIndex() {
            return index;
        }

        public String getTitle() {
            return title;
        }

        public String getPlay_url() {
            return play_url;
        }

        public List<AnswerListBean> getAnswer_list() {
            return answer_list;
        }

        public MatchActionBean getMatch_action() {
            return match_action;
        }
    }

    /**
     * One choice of a question. Its answer_id tells the choices of a question_info apart, so
     * comparing it with MatchActionBean.his_selected_id finds the robot's row.
     */
    public static class AnswerListBean {
        private String answer_id;
        private String answer_name;
        private String color;

        public String getAnswer_id() {
            return answer_id;
        }

        public String getAnswer_name() {
            return answer_name;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * The robot's answer: the id it picks, "green" when that is right, the second it answers at
     * and the score it gets.
     */
    public static class MatchActionBean {
        private String his_selected_id;
        private String color;
        private int cost_time;
        private int score;

        public String getHis_selected_id() {
            return his_selected_id;
        }

        public String getColor() {
            return color;
        }

        public int getCost_time() {
            return cost_time;
        }

        public int getScore() {
            return score;
        }
    }
}
