package com.renvitec.app.util;

/** The highest and lowest value a chart shows over its visible bars. */
public class PriceRange {
    /**
     * Both stay 0 when the range held no value.
     */
    public float max;
    public float min;
}
