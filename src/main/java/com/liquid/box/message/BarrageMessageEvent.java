/*
 * Bus event pairing an int code with the text in msg; both fields are public and set by the
 * constructor.
 */
package com.liquid.box.message;

/**
 * A barrage line for the music header: the text it shows.
 */
public class BarrageMessageEvent {
    public int code;
    public String msg;

    public BarrageMessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
