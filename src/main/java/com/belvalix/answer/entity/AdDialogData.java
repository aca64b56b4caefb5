/*
 * Holds the reward dialog's description as read from a server reply. It has no setters and no
 * constructor, so each field keeps its Java default (0 or null) unless something fills it by
 * reflection.
 */
package com.belvalix.answer.entity;

import java.util.List;

/**
 * The reward dialog as the server describes it: its type, title, message, game text and buttons.
 */
public class AdDialogData {
    private int dialogType;
    private String strTitleInfo;
    private String strMessageInfo;
    private String strGameGetInfo;
    private List<ButtonInfo> pBtnsInfo;

    public int getDialogType() {
        return dialogType;
    }

    public String getStrTitleInfo() {
        return strTitleInfo;
    }

    public String getStrMessageInfo() {
        return strMessageInfo;
    }

    public String getStrGameGetInfo() {
        return strGameGetInfo;
    }

    public List<ButtonInfo> getPBtnsInfo() {
        return pBtnsInfo;
    }

    /**
     * One button of the dialog, read-only like its outer class. pBtnsInfo is null, not empty, when
     * nothing filled it.
     */
    public static class ButtonInfo {
        private String strBtnType;
        private String desc;
        private int nShowDelayTime;

        public String getStrBtnType() {
            return strBtnType;
        }

        public String getDesc() {
            return desc;
        }

        public int getNShowDelayTime() {
            return nShowDelayTime;
        }
    }
}
