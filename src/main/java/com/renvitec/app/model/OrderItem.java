package com.renvitec.app.model;

/**
 * One order of the trading account: the product item bought (productId), its name, the direction
 * (type 0 up, 1 down), how many lots, the prices and times it was bought and sold at (while open,
 * the price now and no sell time) and its profit.
 */
public class OrderItem {
    /**
     * long, so ids beyond the int range still fit.
     */
    public long id;
    public int productId;
    public String name;
    /**
     * A plain int, so codes other than 0 and 1 pass through unchecked.
     */
    public int type;
    public int count;
    public double buyPrice;
    public double sellPrice;
    public double profit;
    public String buyTime;
    public String sellTime;
}
