/*
 * Bus event with a code and, through the two-argument constructor, a count; the one-argument form
 * leaves count at 0.
 */
package com.liquid.box.message;

/**
 * Lucky phone notice state for the header, with the count when code is 3.
 */
public class LuckyPhoneEvent {
    public int code;
    public int count;

    public LuckyPhoneEvent(int code) {
        this.code = code;
    }

    public LuckyPhoneEvent(int code, int count) {
        this.code = code;
        this.count = count;
    }
}
