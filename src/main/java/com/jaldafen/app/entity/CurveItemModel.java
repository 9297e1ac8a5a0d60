/*
 * Turns one price point into an hour, a minute and a float value for a chart, built either from a
 * JSON object or from a quote. Both constructors use one static calendar fixed to GMT+8 and shared
 * by every instance; each sets its time on it before reading the hour and minute back.
 */
package com.jaldafen.app.entity;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class CurveItemModel {

    private static final Calendar calendar = Calendar.getInstance(TimeZone
            .getTimeZone("GMT+8"), Locale.CHINESE);

	public CurveItemModel(JSONObject obj){
		long timeInt = obj.optLong("time");
		// The JSON time is in seconds; example: a time of 0 is midnight UTC, read back here as
		// hour 8, minute 0.
		calendar.setTimeInMillis(timeInt * 1000);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);
		value = (float) obj.optDouble("close");
	}
	public CurveItemModel(SymbolQuoteInfo symbolQuoteInfo) {
		// quote time is shifted back by three hours
		long timeInt = Long.parseLong(symbolQuoteInfo.getCtm()) * 1000 - 60 * 60 * 3 * 1000;
		calendar.setTimeInMillis(timeInt);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);
		value = (float) symbolQuoteInfo.getMid();
	}

	int hour;
	
	int min;
	
	float value;
	
	public int getHour() {
		return hour;
	}
	
	/**
	 * Pads each part to two digits: hour 9 and minute 5 give "09:05", hour 14 and minute 30 give
	 * "14:30".
	 */
	public String getFormattedTime(){
		String formattedTime = "";
		if(hour < 10){
			formattedTime += ("0" + hour + ":");
		}else{
			formattedTime += (hour + ":");
		}
		if(min < 10){
			formattedTime += ("0" + min);
		}else{
			formattedTime += ("" + min);
		}
		return formattedTime;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
	
}
