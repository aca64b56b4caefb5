/*
 * Reads one reward level's label and its two progress counts from a JSON object, for the personal
 * page's progress bar.
 */
package com.belvalix.answer.home.me.entity;

import org.json.JSONObject;

/**
 * One reward row of the personal page: a lucky-draw level with its progress bar, where progress
 * is what has been earned and secend_progress the part already drawn.
 */
public class RewardInfoEntity {
    private String level;
    private int progress;
    private int secend_progress;

    /**
     * Fills this entry from one reward_info item; an entry that can't be read gives null.
     */
    public RewardInfoEntity formJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        level = json.optString("level");
        progress = json.optInt("progress");
        secend_progress = json.optInt("secend_progress");
        return this;
    }

    public String getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

    public int getSecend_progress() {
        return secend_progress;
    }
}
