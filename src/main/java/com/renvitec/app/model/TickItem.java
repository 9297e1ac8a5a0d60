package com.renvitec.app.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One point of the intraday curve: the price at a time (milliseconds), with the hour and minute
 * the curve places it by and the pixel position it was drawn at.
 */
public class TickItem {
    private int hour;
    private int minute;
    private float price;
    private String time;
    /**
     * x and y start at 0 until the curve sets them when it draws.
     */
    private int x;
    private int y;

    public TickItem(long updatetime, float price) {
        // Hour and minute use the device's default time zone, as does the HH:mm text below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(updatetime);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        // A time of 09:05 local gives hour 9, minute 5 and text "09:05".
        this.time = new SimpleDateFormat("HH:mm").format(new Date(updatetime));
        this.price = price;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
