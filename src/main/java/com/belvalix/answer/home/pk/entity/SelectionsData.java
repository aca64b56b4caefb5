/*
 * Per-row view state for one answer of a PK question, changed through setters as a round plays
 * out. Beside the answer's id and name it holds whether the row can still be tapped, whether the
 * general, user and robot pick marks show, the two avatar icons, whether the robot was right, and
 * two position markers. The markers start at -1, so a new row counts as neither the right answer
 * nor the robot's pick until one is set.
 */
package com.belvalix.answer.home.pk.entity;

/**
 * One answer row of a PK question. rightPosition and rebotPosition are set to the row's own
 * index on the right answer's row and the robot's pick; -1 elsewhere.
 */
public class SelectionsData {
    private String answer_id;
    private String answer_name;
    private String color;
    private boolean clickable;
    private boolean showClickStatus;
    private boolean showUserClickStatus;
    private boolean showRebotClickStatus;
    private String userIcon;
    private String rebotIcon;
    private boolean rebotRight;
    /**
     * With rows 0 to 3 and the robot on row 1, only row 1 holds 1 here; rows 0, 2 and 3 keep -1,
     * so getRebotPosition() == row picks out the robot's row.
     */
    private int rebotPosition = -1;
    /**
     * Same rule for the right answer: with row 2 right, row 2 holds 2 and the other rows keep -1.
     */
    private int rightPosition = -1;

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public String getAnswer_name() {
        return answer_name;
    }

    public void setAnswer_name(String answer_name) {
        this.answer_name = answer_name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isShowClickStatus() {
        return showClickStatus;
    }

    public void setShowClickStatus(boolean showClickStatus) {
        this.showClickStatus = showClickStatus;
    }

    public boolean isShowUserClickStatus() {
        return showUserClickStatus;
    }

    public void setShowUserClickStatus(boolean showUserClickStatus) {
        this.showUserClickStatus = showUserClickStatus;
    }

    public boolean isShowRebotClickStatus() {
        return showRebotClickStatus;
    }

    public void setShowRebotClickStatus(boolean showRebotClickStatus) {
        this.showRebotClickStatus = showRebotClickStatus;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getRebotIcon() {
        return rebotIcon;
    }

    public void setRebotIcon(String rebotIcon) {
        this.rebotIcon = rebotIcon;
    }

    public boolean isRebotRight() {
        return rebotRight;
    }

    public void setRebotRight(boolean rebotRight) {
        this.rebotRight = rebotRight;
    }

    public int getRebotPosition() {
        return rebotPosition;
    }

    public void setRebotPosition(int rebotPosition) {
        this.rebotPosition = rebotPosition;
    }

    public int getRightPosition() {
        return rightPosition;
    }

    public void setRightPosition(int rightPosition) {
        this.rightPosition = rightPosition;
    }
}
