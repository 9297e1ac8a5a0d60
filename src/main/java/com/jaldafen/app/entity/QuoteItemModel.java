/*
 * Holds one market quote read from a JSON object into public mutable fields, with prices as
 * doubles except mp and sell, which stay strings.
 */
package com.jaldafen.app.entity;

import org.json.JSONObject;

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
	
	public QuoteItemModel(JSONObject obj){
		this.mp = obj.optString("mp");
		this.updatetime = obj.optLong("updatetime");
		this.buy = obj.optDouble("buy");
		this.code = obj.optString("code");
		this.last_close = obj.optDouble("last_close");
		this.id = obj.optString("id");
		this.open = obj.optDouble("open");
		this.time = obj.optString("time");
		this.color = obj.optString("color");
		this.sell = obj.optString("sell");
		this.name = obj.optString("name");
		this.margin = obj.optDouble("margin");
		this.falg = obj.optInt("falg");
		this.low = obj.optDouble("low");
		this.top = obj.optDouble("top");
		// For two codes the server's name is replaced by a fixed display name after every other
		// field is read; all other codes keep the name from the JSON.
		if("HGAG".equals(this.code)){
			this.name = "银饰品";
		}else if("HGNI".equals(this.code)){
			this.name = "镍币";
		}
	}
}
