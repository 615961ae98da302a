package com.fenneLin.entity;

/** One line of the rolling frame. The amount is in hundredths. */
public class Barrage {
    /**
     * 150 means 1.50.
     */
    public int amount;
    public String phone;
    public String timeDesc;
    public String headimg;
}
