/*
 * Holds the text, icon link and target link of one home icon read from a JSON object; absent keys
 * give empty strings.
 */
package com.jaldafen.app.entity;

import org.json.JSONObject;

public class Home4Icon {

	private final String text;
	private final String iconUrl;
	private final String linkUrl;

	public Home4Icon(JSONObject obj) {
        this.text = obj.optString("text");
		this.iconUrl = obj.optString("iconUrl");
		this.linkUrl = obj.optString("linkUrl");
	}

	public String getText() {
		return text;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
