/*
 * Public code and msg, both set by the constructor; MainActivity reads both.
 */
package com.liquid.box.message;

/**
 * A general bus event: code 2 switches the main page to the page key in msg.
 */
public class MessageEvent {
    public int code;
    public String msg;

    public MessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
