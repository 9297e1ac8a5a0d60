/*
 * Parses the home screen payload into top banners, pop-ups, one middle banner, default products,
 * icons and two raw notice objects. Each section is read in turn from its own key, and a missing
 * or non-array key leaves that list empty. All sections share one try block, so a JSONException
 * stops parsing at that point: sections read earlier keep their data, later lists stay empty and
 * later objects stay null.
 */
package com.jaldafen.app.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeModel {

	private List<HomeJumpItem> topBanners;

	private HomeJumpItem midBanner;

	private List<HomeJumpItem> popUpImages;

	private List<SymbolInfo> homeDefaultProds;

    private List<Home4Icon> homeIconList;

	private JSONObject globalNoticeObj;

	private JSONObject noticeChargeObj;

	public HomeModel(JSONObject json) {
		topBanners = new ArrayList<>();
		popUpImages = new ArrayList<>();
		homeDefaultProds = new ArrayList<>();
        homeIconList = new ArrayList<>();
        try {
			JSONArray banners = json.optJSONArray("homeTopBanners");
			if (banners != null) {
				int length = banners.length();
				JSONObject jsonObj;
				for (int i = 0; i < length; i++) {
					jsonObj = banners.getJSONObject(i);
					topBanners.add(new HomeJumpItem(jsonObj));
				}
			}
			JSONArray popUps = json.optJSONArray("homePop");
			if (popUps != null) {
				int length = popUps.length();
				JSONObject jsonObj;
				for (int i = 0; i < length; i++) {
					jsonObj = popUps.getJSONObject(i);
					popUpImages.add(new HomeJumpItem(jsonObj));
				}
			}
			JSONArray midBanners = json.optJSONArray("midBanner");
			// Only the first element is used; with an absent or empty array midBanner stays null,
			// so callers have to check it.
			if (midBanners != null && midBanners.length() > 0) {
				midBanner = new HomeJumpItem(midBanners.getJSONObject(0));
			}
			// optJSONObject returns null when the key is missing or holds a non-object; both
			// notices are kept as raw JSON without further parsing.
			globalNoticeObj = json.optJSONObject("globalNotice");
			noticeChargeObj = json.optJSONObject("noticeCharge");

			JSONArray defaultProds = json.optJSONArray("homeDefaultProds");
			if (defaultProds != null) {
				int length = defaultProds.length();
				JSONObject prodObj;
				for (int i = 0; i < length; i++) {
					prodObj = defaultProds.getJSONObject(i);
					// Each product maps prodCode and prodName onto the English and Chinese fields
					// of SymbolInfo.
					String symbol_en = prodObj.optString("prodCode");
					String symbol_cn = prodObj.optString("prodName");
					homeDefaultProds.add(new SymbolInfo(symbol_en, symbol_cn));
				}
			}

            JSONArray j4icon = json.optJSONArray("home4icon");
            if(j4icon != null) {
                int len = j4icon.length();
                JSONObject obj;
                for(int i = 0; i < len; i++) {
                    obj = j4icon.getJSONObject(i);
                    homeIconList.add(new Home4Icon(obj));
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the list the constructor filled; it is never null, only possibly empty.
	 */
	public List<HomeJumpItem> getTopBanners() {
		return topBanners;
	}

	public List<HomeJumpItem> getPopUpImages() {
		return popUpImages;
	}

	public HomeJumpItem getMidBanner() {
		return midBanner;
	}

	public List<SymbolInfo> getHomeDefaultProds() {
		return homeDefaultProds;
	}

    public List<Home4Icon> getHomeIconList() {
        return homeIconList;
    }

	public JSONObject getGlobalNoticeObj(){
		return globalNoticeObj;
	}

	public JSONObject getNoticeChargeObj(){
		return noticeChargeObj;
	}
}
