/*
 * Holds the invite rule, the invite link and the invite task's state as the invite endpoint
 * returns them.
 */
package com.belvalix.answer.home.answer.entity;

/**
 * Reply data of /ent/invite/invite_data.
 */
public class InviteDataEntity {
    private int invite_rule;
    private String invite_url;
    /**
     * Uses the same InviteDataBean as QuestionEntity, so the task state reads and serialises the
     * same way from both replies.
     */
    private QuestionEntity.InviteDataBean invite_data;

    public int getInvite_rule() {
        return invite_rule;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public QuestionEntity.InviteDataBean getInvite_data() {
        return invite_data;
    }
}
