/*
 * Bus event carrying only the int code that picks the guide.
 */
package com.liquid.box.message;

/**
 * Asks the answer page to show one of its lucky-box guides.
 */
public class BoxGuideMessage {
    public int code;

    public BoxGuideMessage(int code) {
        this.code = code;
    }
}
