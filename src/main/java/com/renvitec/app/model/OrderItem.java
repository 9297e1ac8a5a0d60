package com.renvitec.app.model;

/** One order of the trading account. */
public class OrderItem {
    public long id;
    public int productId;
}
