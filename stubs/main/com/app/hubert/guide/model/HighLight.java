/*
 * Stand-in for the guide library's highlight type, which no registry serves: only the shape the
 * app names. The guide overlay itself is ddcg.GuideFactory.
 */
package com.app.hubert.guide.model;

public class HighLight {

    public enum Shape {
        /**
         * The library's Shape also has CIRCLE, RECTANGLE and OVAL.
         */
        ROUND_RECTANGLE
    }
}
