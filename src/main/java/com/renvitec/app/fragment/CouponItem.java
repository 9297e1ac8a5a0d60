package com.renvitec.app.fragment;

/** A coupon the order form can pay with: the product it is for and how many lots it covers. */
public class CouponItem {
    /**
     * Plain public fields with no checks. Both are 0 until something sets them.
     */
    public int id;
    public int value;
}
