package com.renvitec.app.model;

/** A product: its code and name, and in the quote list its price and change. */
public class ProductItem {
    public String code;
    public String name;
    /**
     * Price and change rate stay text; only change is numeric.
     */
    public String price;
    public double change;
    public String changeRate;
}
