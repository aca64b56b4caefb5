/*
 * Wraps the reply to opening a lucky box: a result code and what the box gave.
 */
package com.belvalix.answer.home.answer.entity;

/**
 * Reply of /ent/reward/lucky_box: what opening the box gave.
 */
public class LottieRewardEntry {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String reward_type;
        /**
         * Text rather than a number, so the amount shows exactly as sent and must be parsed before
         * any arithmetic.
         */
        private String reward_num;
        private String reward_desc;

        public String getReward_type() {
            return reward_type;
        }

        public String getReward_num() {
            return reward_num;
        }

        public String getReward_desc() {
            return reward_desc;
        }
    }
}
