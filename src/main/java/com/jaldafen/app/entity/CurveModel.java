/*
 * Collects curve points from JSON arrays into one growing list and tracks the highest and lowest
 * value across every batch, so a chart can scale its axis.
 */
package com.jaldafen.app.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurveModel {
	
	private List<CurveItemModel> curveList;
	
	private float maxValue;
	
	private float minValue;
	
	public CurveModel() {
		curveList = new ArrayList<CurveItemModel>();
		// Extreme sentinels so the first point replaces both; with no points they stay at these
		// values, stored as floats.
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
	}
	
	public void addCurveData(JSONArray items){
		try{
			int length = items.length();
			CurveItemModel curveItem;
			JSONObject item;
			int i = 0;
			// when appending to existing data, the first item of the batch is skipped
			if(curveList.size() == 0) i = 0; else i = 1;
			for(;i < length;i++){
				item = items.getJSONObject(i);
				curveItem = new CurveItemModel(item);
				curveList.add(curveItem);
				if(curveItem.getValue() > maxValue){
					maxValue = curveItem.getValue();
				}
				
				if(curveItem.getValue() < minValue){
					minValue = curveItem.getValue();
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public List<CurveItemModel> getCurveList() {
		return curveList;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public float getMinValue() {
		return minValue;
	}
	
}
