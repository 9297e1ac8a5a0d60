package com.jaldafen.app.entity;

import org.json.JSONObject;

/**
 * Quote row with public mutable fields filled from JSON. The double fields are NaN when missing.
 */
public class QuoteItemModel {

	public String mp;
	
	public long updatetime;
	
	public double buy;
	
	public String code;
	
	public double last_close;
	
	public String id;
	
	public double open;
	
	public String time;
	
	public String color;
	
	public String sell;
	
	public String name;
	
	public double margin;//涨跌额
	
	public int falg;//1：+：0：-
	
	public double low;
	
	public double top;
	
	public QuoteItemModel(JSONObject JSONObject){
		this.mp = JSONObject.optString("mp");
		this.updatetime = JSONObject.optLong("updatetime");
		this.buy = JSONObject.optDouble("buy");
		this.code = JSONObject.optString("code");
		this.last_close = JSONObject.optDouble("last_close");
		this.id = JSONObject.optString("id");
		this.open = JSONObject.optDouble("open");
		this.time = JSONObject.optString("time");
		this.color = JSONObject.optString("color");
		this.sell = JSONObject.optString("sell");
		this.name = JSONObject.optString("name");
		this.margin = JSONObject.optDouble("margin");
		this.falg = JSONObject.optInt("falg");
		this.low = JSONObject.optDouble("low");
		this.top = JSONObject.optDouble("top");
		// The display name is replaced after parsing for these two codes only, so it overrides the
		// server's "name".
		if("HGAG".equals(this.code)){
			this.name = "银饰品";
		}else if("HGNI".equals(this.code)){
			this.name = "镍币";
		}
	}
}
