package com.belvalix.answer.home.pk.entity;

/**
 * The result of a PK match: win is 1 when the user beat the robot; the reward won (yuan) and
 * both scores are shown by the result dialog.
 */
public class RewardData {
    private int win;
    private String reward;
    private int user_score;
    private int match_score;

    public int getWin() {
        return win;
    }

    public String getReward() {
        return reward;
    }

    public int getUser_score() {
        return user_score;
    }

    public int getMatch_score() {
        return match_score;
    }
}
