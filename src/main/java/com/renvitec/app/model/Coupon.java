package com.renvitec.app.model;

/** One coupon of the coupon list: the product it pays for, its value and its last day. */
public class Coupon {
    public int id;
    public int productId;
    public String name;
    public double value;
    /**
     * The last valid day, kept as text rather than a date.
     */
    public String expireDate;
}
