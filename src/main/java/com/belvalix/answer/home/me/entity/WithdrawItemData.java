/*
 * Reads one withdraw denomination and its texts from a JSON object. Only the amount is required;
 * every other key is optional. need_fields is the comma-separated list that WxWithdrawActivity
 * turns into input fields.
 */
package com.belvalix.answer.home.me.entity;

import org.json.JSONObject;

/**
 * One withdraw denomination of the personal page, read from the server's extract_cashs list.
 */
public class WithdrawItemData {
    private double denomination;
    private String status;
    private String desc;
    private String type;
    private String box_tx_type;
    private String extract_type;
    private String reject_desc;
    private String reject_flag;
    private int game_level;
    private String withdraw_tips;
    private String mutable_fields;
    private String need_fields;
    private String clause;
    private String clause_url;

    /**
     * Fills this item from one entry; an entry without a denomination can't be read and gives null.
     */
    public WithdrawItemData fromJson(JSONObject json) {
        try {
            denomination = json.getDouble("denomination");
        } catch (Exception e) {
            return null;
        }
        // From here each key is optional: a missing one reads as empty text, or 0 for game_level,
        // and never makes the item unreadable.
        status = json.optString("status");
        desc = json.optString("desc");
        type = json.optString("type");
        box_tx_type = json.optString("box_tx_type");
        extract_type = json.optString("extract_type");
        reject_desc = json.optString("reject_desc");
        reject_flag = json.optString("reject_flag");
        // The only optional integer; every other field apart from the amount stays text.
        game_level = json.optInt("game_level");
        withdraw_tips = json.optString("withdraw_tips");
        mutable_fields = json.optString("mutable_fields");
        need_fields = json.optString("need_fields");
        clause = json.optString("clause");
        clause_url = json.optString("clause_url");
        return this;
    }

    public double getDenomination() {
        return denomination;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getBox_tx_type() {
        return box_tx_type;
    }

    public String getExtract_type() {
        return extract_type;
    }

    public String getReject_desc() {
        return reject_desc;
    }

    public String getReject_flag() {
        return reject_flag;
    }

    public int getGame_level() {
        return game_level;
    }

    public String getWithdraw_tips() {
        return withdraw_tips;
    }

    public String getMutable_fields() {
        return mutable_fields;
    }

    public String getNeed_fields() {
        return need_fields;
    }

    public String getClause() {
        return clause;
    }

    public String getClause_url() {
        return clause_url;
    }
}
