/*
 * Holds the lucky day's title and its list of prize rows; unlike the other replies it has no
 * result code.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

/**
 * Reply of /ent/reward/lucky_day_info: the lucky day's title and its prizes.
 */
public class LuckListEntry {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private List<LuckBean> luck_list;

        public String getTitle() {
            return title;
        }

        public List<LuckBean> getLuck_list() {
            return luck_list;
        }
    }

    /**
     * Declared beside DataBean rather than inside it, though only DataBean's luck_list uses it.
     */
    public static class LuckBean {
        private String name;
        private String reward;

        public String getName() {
            return name;
        }

        public String getReward() {
            return reward;
        }
    }
}
