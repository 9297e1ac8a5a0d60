package com.renvitec.app.model;

/**
 * One buyable item of a product: its price, the fee per lot and what one point of price move is
 * worth per lot.
 */
public class PositionItem {
    public int id;
    public int type;
    public String contract;
    public String name;
    public double price;
    /**
     * Both are per lot, so multiply by the lot count for an order.
     */
    public double fee;
    public double pointValue;
}
