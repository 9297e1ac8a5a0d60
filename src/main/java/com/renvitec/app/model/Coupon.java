package com.renvitec.app.model;

/** One coupon of the coupon list; its fields come with the list that shows them. */
public class Coupon {
}
