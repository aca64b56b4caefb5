/*
 * Carries one question as the server sends it, in two groups. The first is the question itself:
 * ids, title, audio and video links, the right answer's id and the answer rows. The second is the
 * flags and texts for the extras the page shows beside it: streak, invite, lucky phone, friend,
 * withdraw notice, scrolling messages and novice prompts. Apart from the answer rows' viewType,
 * every field is read-only and keeps its Java default when the reply lacks it.
 */
package com.belvalix.answer.home.answer.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * Reply data of /ent/game/get_question: the question, its answers and what the page shows beside it.
 */
public class QuestionEntity {
    private String question_id;
    private String music_id;
    private String title;
    /**
     * play_url and video_url are separate links; show_video is an int flag, not a boolean, so
     * check its value rather than its presence.
     */
    private String play_url;
    private String video_url;
    private int show_video;
    /**
     * Held as text, like answer_id in the rows, so it is matched against the rows' ids as strings.
     */
    private String right_answer;
    private List<AnswerListBean> answer_list;
    private int game_level;
    private int total_game_count;
    /**
     * Both streak values are text, so they are shown as given.
     */
    private String continuous_win;
    private String continuous_content;
    private int evaluation_rule;
    private int invite_rule;
    private String invite_url;
    /**
     * A nested object; null when the reply carries no invite_data key.
     */
    private InviteDataBean invite_data;
    /**
     * Several extras mix boolean flags (lucky_phone, show_lucky_phone_window, show_scroll_msg)
     * with int flags (show_friend, show_big_extract_notice, show_novice_*), so test each one in
     * its own type.
     */
    private boolean lucky_phone;
    private int lucky_phone_count;
    private boolean show_lucky_phone_window;
    private String lucky_phone_bg;
    private String lucky_phone_msg;
    private int show_friend;
    private int show_big_extract_notice;
    private String big_extract_notice_msg;
    private String big_extract_notice_btn;
    private boolean show_scroll_msg;
    /**
     * Null when absent, so check it before iterating even when show_scroll_msg is true.
     */
    private List<String> scroll_msg_list;
    private int show_novice_extract;
    private int show_novice_draw;

    public String getQuestion_id() {
        return question_id;
    }

    public String getMusic_id() {
        return music_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public int getShow_video() {
        return show_video;
    }

    public String getRight_answer() {
        return right_answer;
    }

    public List<AnswerListBean> getAnswer_list() {
        return answer_list;
    }

    public int getGame_level() {
        return game_level;
    }

    public int getTotal_game_count() {
        return total_game_count;
    }

    public String getContinuous_win() {
        return continuous_win;
    }

    public String getContinuous_content() {
        return continuous_content;
    }

    public int getEvaluation_rule() {
        return evaluation_rule;
    }

    public int getInvite_rule() {
        return invite_rule;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public InviteDataBean getInvite_data() {
        return invite_data;
    }

    public boolean isLucky_phone() {
        return lucky_phone;
    }

    public int getLucky_phone_count() {
        return lucky_phone_count;
    }

    public boolean isShow_lucky_phone_window() {
        return show_lucky_phone_window;
    }

    public String getLucky_phone_bg() {
        return lucky_phone_bg;
    }

    public String getLucky_phone_msg() {
        return lucky_phone_msg;
    }

    public int getShow_friend() {
        return show_friend;
    }

    public int getShow_big_extract_notice() {
        return show_big_extract_notice;
    }

    public String getBig_extract_notice_msg() {
        return big_extract_notice_msg;
    }

    public String getBig_extract_notice_btn() {
        return big_extract_notice_btn;
    }

    public boolean isShow_scroll_msg() {
        return show_scroll_msg;
    }

    public List<String> getScroll_msg_list() {
        return scroll_msg_list;
    }

    public int getShow_novice_extract() {
        return show_novice_extract;
    }

    public int getShow_novice_draw() {
        return show_novice_draw;
    }

    /** One answer row; viewType 1 marks the banner row that the page adds after the answers. */
    public static class AnswerListBean {
        private String answer_id;
        private String answer_name;
        private int wrong_mask;
        /**
         * Rows from the server keep the default 0; only the page sets it, through the one setter
         * in this class.
         */
        private int viewType;

        public String getAnswer_id() {
            return answer_id;
        }

        public String getAnswer_name() {
            return answer_name;
        }

        public int getWrong_mask() {
            return wrong_mask;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }

    /** The invite task's state; -5 means there is none. Sent on as JSON. */
    public static class InviteDataBean {
        /**
         * Defaults to 0, not to -5, when the reply omits it, so a missing field doesn't read as
         * "no task".
         */
        private int task_status;

        public int getTask_status() {
            return task_status;
        }

        @Override
        public String toString() {
            // Serialises through Gson with a new instance on each call: task_status -5 gives
            // {"task_status":-5}.
            return new Gson().toJson(this);
        }
    }
}
