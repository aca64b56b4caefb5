/*
 * Holds the server's verdict on a submitted answer and the coins that answer earned.
 */
package com.belvalix.answer.home.answer.entity;

/**
 * Reply data of /ent/game/submit_answer: whether the answer was right and the coins it gives.
 */
public class AnswerEntity {
    private int is_right;
    private int reward_coin;

    public boolean isRight() {
        // Only the value 1 counts as right; 0 or any other value reads as wrong.
        return is_right == 1;
    }

    public int getReward_coin() {
        return reward_coin;
    }
}
