/*
 * Bus event carrying only an int code, which the subscriber interprets.
 */
package com.liquid.box.message;

/**
 * Tells the answer page to reload its question or refresh its header.
 */
public class AnswerRefreshMessageEvent {
    public int code;

    public AnswerRefreshMessageEvent(int code) {
        this.code = code;
    }
}
