/*
 * Read-only prize record with an int id, a name and a type string, exposed through getters only.
 */
package com.belvalix.answer.lottery;

/** One prize of the lucky draw. */
public class LotteryInfoEntity {

    private int id;
    private String name;
    private String type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
