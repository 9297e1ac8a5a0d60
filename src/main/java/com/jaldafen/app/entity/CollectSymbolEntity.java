/*
 * Builds one symbol entry from a JSON object: an English code, a Chinese name and the integer
 * leverage values in array order. Missing string keys become empty strings.
 */
package com.jaldafen.app.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectSymbolEntity {

	private String symbolEn;
	private String symbolCn;

	private List<Integer> leverageList;

	public CollectSymbolEntity(JSONObject obj) {
		leverageList = new ArrayList<>();
		try {
			symbolEn = obj.optString("symbol");
			symbolCn = obj.optString("symbol_cn");
			JSONArray lv = obj.optJSONArray("leverage");
            if(lv != null) {
                int count = lv.length();
                for(int i = 0; i < count; i++) {
                    // getInt throws JSONException on a non-integer element; the catch then keeps
                    // only the leverage values read before it.
                    leverageList.add(lv.getInt(i));
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSymbolCn() {
		return symbolCn;
	}

	public String getSymbolEn() {
		return symbolEn;
	}

	public List<Integer> getLeverageList() {
		return leverageList;
	}
}
