/*
 * Holds one symbol's trading sessions for each weekday, loaded from a seven-element JSON array or
 * an eight-column database row, and answers whether the market is closed now or has any session on
 * a given day. Each time string is a comma-separated list of HH:MM-HH:MM ranges, with time0 for
 * Sunday through time6 for Saturday to match Calendar.DAY_OF_WEEK minus 1. isClose compares exact
 * minutes, while isOpenInWeekDay works on whole hours through getOpenHourArea.
 */
package com.jaldafen.app.entity;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 代表一个品种一周的开盘时间段
 */

public class TradeTimeEntity {
    String symbol;
    String time0;
    String time1;
    String time2;
    String time3;
    String time4;
    String time5;
    String time6;

    /**
     * If the array has fewer than seven entries, getString throws at the first missing index, the
     * exception is only printed, and that field and every later one stay null.
     */
    public TradeTimeEntity(String symbol, JSONArray times) {
        try {
            this.symbol = symbol;
            this.time0 = times.getString(0);
            this.time1 = times.getString(1);
            this.time2 = times.getString(2);
            this.time3 = times.getString(3);
            this.time4 = times.getString(4);
            this.time5 = times.getString(5);
            this.time6 = times.getString(6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Column order is fixed: 0 is the symbol and columns 1 to 7 are Sunday through Saturday, so
     * the query feeding this cursor must select them in that order.
     */
    public TradeTimeEntity(Cursor cursor) {
        symbol = cursor.getString(0);
        time0 = cursor.getString(1);
        time1 = cursor.getString(2);
        time2 = cursor.getString(3);
        time3 = cursor.getString(4);
        time4 = cursor.getString(5);
        time5 = cursor.getString(6);
        time6 = cursor.getString(7);
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTime0() {
        return time0;
    }

    public String getTime1() {
        return time1;
    }

    public String getTime2() {
        return time2;
    }

    public String getTime3() {
        return time3;
    }

    public String getTime4() {
        return time4;
    }

    public String getTime5() {
        return time5;
    }

    public String getTime6() {
        return time6;
    }

    public boolean isClose() {
        boolean isClose = true;
        //当前时间减去5小时
        Date date = new Date(System.currentTimeMillis() - 5 * 60 * 60 * 1000);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weekDay is 0 to 6 and picks time0
        // to time6.
        int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        switch (weekDay) {
            case 0:
                isClose = !isTradeOpen(time0, hour, minute);
                break;
            case 1:
                isClose = !isTradeOpen(time1, hour, minute);
                break;
            case 2:
                isClose = !isTradeOpen(time2, hour, minute);
                break;
            case 3:
                isClose = !isTradeOpen(time3, hour, minute);
                break;
            case 4:
                isClose = !isTradeOpen(time4, hour, minute);
                break;
            case 5:
                isClose = !isTradeOpen(time5, hour, minute);
                break;
            case 6:
                isClose = !isTradeOpen(time6, hour, minute);
                break;
            default:
                isClose = false;
                break;
        }
        return isClose;
    }

    /**
     * Encodes times as hour*100+minute so they compare as plain integers: 13:45 becomes 1345. With
     * "09:00-11:30,13:00-15:00" that value falls in 1300..1500 and returns true. Both ends are
     * inclusive, null or empty strings give false, and a range whose close is earlier than its
     * open matches no time.
     */
    private boolean isTradeOpen(String time, int hour, int minute) {
        boolean openFlag = false;
        int total = hour * 100 + minute;
        if (!TextUtils.isEmpty(time)) {
            String[] tradeTimes = time.split(",");
            if (tradeTimes != null) {
                for (String tradetime : tradeTimes) {
                    String[] st = tradetime.split("-");
                    // Pieces without exactly one dash are skipped; a piece lacking a colon or with
                    // non-numeric parts throws from the array index or parseInt.
                    if (st != null && st.length == 2) {
                        String open = st[0];
                        String close = st[1];
                        String[] open_str = open.split(":");
                        String[] close_str = close.split(":");
                        int open_hour = Integer.parseInt(open_str[0]) * 100;
                        int open_minute = Integer.parseInt(open_str[1]);
                        int open_time = open_hour + open_minute;
                        int close_hour = Integer.parseInt(close_str[0]) * 100;
                        int close_minute = Integer.parseInt(close_str[1]);
                        int close_time = close_hour + close_minute;
                        if (total >= open_time && total <= close_time) {
                            openFlag = true;
                            break;
                        }
                    }
                }
            }
        }
        return openFlag;
    }

    /**
     * 第几天能否有开盘区间，可以在周末或当天休市
     */
    public boolean isOpenInWeekDay(int weekDay) {
        boolean isOpen = false;
        if (weekDay == 0) {
            int openTime0[] = getOpenHourArea(time0);
            int[] openTime6 = getOpenHourArea(time6);
            if (openTime0[1] > openTime0[0] || (openTime6[1] + 5) > 24) {
                isOpen = true;
            }
        } else if (weekDay == 1) {
            int[] openTime1 = getOpenHourArea(time1);
            int openTime0[] = getOpenHourArea(time0);
            if (openTime1[1] > openTime1[0] || (openTime0[1] + 5) > 24) {
                isOpen = true;
            }
        } else if (weekDay == 2) {
            int[] openTime2 = getOpenHourArea(time2);
            int openTime1[] = getOpenHourArea(time1);
            if (openTime2[1] > openTime2[0] || (openTime1[1] + 5) > 24) {
                isOpen = true;
            }
        } else if (weekDay == 3) {
            int[] openTime3 = getOpenHourArea(time3);
            int openTime2[] = getOpenHourArea(time2);
            if (openTime3[1] > openTime3[0] || (openTime2[1] + 5) > 24) {
                isOpen = true;
            }
        } else if (weekDay == 4) {
            int[] openTime4 = getOpenHourArea(time4);
            int openTime3[] = getOpenHourArea(time3);
            if (openTime4[1] > openTime4[0] || (openTime3[1] + 5) > 24) {
                isOpen = true;
            }
        } else if (weekDay == 5) {
            int[] openTime5 = getOpenHourArea(time5);
            int openTime4[] = getOpenHourArea(time4);
            if (openTime5[1] > openTime5[0] || (openTime4[1] + 5) > 24) {
                isOpen = true;
            }
        } else if (weekDay == 6) {
            int[] openTime6 = getOpenHourArea(time6);
            int openTime5[] = getOpenHourArea(time5);
            if (openTime6[1] > openTime6[0] || (openTime5[1] + 5) > 24) {
                isOpen = true;
            }
        } else {
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * 获取一天内的开盘时间区间
     */
    private int[] getOpenHourArea(String time) {
        // Returns {open hour of the first range, latest close hour over all ranges}, ignoring
        // minutes: "09:00-11:30,13:00-15:00" gives {9,15}. An empty string returns {0,0}, which
        // isOpenInWeekDay reads as no session that day.
        int[] areaTime = new int[2];
        areaTime[0] = areaTime[1] = 0;
        String[] times0 = time.split(",");
        if (!TextUtils.isEmpty(time)) {
            for (int i = 0, size = times0.length; i < size; i++) {
                String[] fromToTime = times0[i].split("-");
                String fromTime = fromToTime[0];
                String toTime = fromToTime[1];
                String[] fromTime_str = fromTime.split(":");
                String[] toTime_str = toTime.split(":");
                int open_hour = Integer.parseInt(fromTime_str[0]);
                int close_hour = Integer.parseInt(toTime_str[0]);
                if (i == 0) {
                    areaTime[0] = open_hour;
                    areaTime[1] = close_hour;
                } else {
                    if (areaTime[1] < close_hour) {
                        areaTime[1] = close_hour;
                    }
                }
            }
        }
        return areaTime;
    }
}
