package com.renvitec.app.model;

/** One income or expense record of the funds page: what it was, the amount (negative when paid out) and when. */
public class ChargeRecord {
    public String title;
    public double amount;
    /**
     * Stored as text; nothing here parses or orders it.
     */
    public String time;
}
