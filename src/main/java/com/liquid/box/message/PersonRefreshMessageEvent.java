/*
 * Only code is set by the constructor; vaule stays 0 and msg null unless they are assigned
 * directly.
 */
package com.liquid.box.message;

/**
 * Tells the personal page to reload or to show one of its withdraw guides.
 */
public class PersonRefreshMessageEvent {
    public int code;
    public int vaule;
    public String msg;

    public PersonRefreshMessageEvent(int code) {
        this.code = code;
    }
}
