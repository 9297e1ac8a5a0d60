/*
 * Describes one home screen entry read from a JSON object: image and target links, action, id,
 * type, text and title, a show flag, plus a download link, a force flag and a last version string.
 * Absent string keys yield empty strings.
 */
package com.jaldafen.app.entity;

import org.json.JSONObject;

public class HomeJumpItem {
	
	private String imageUrl;
	private String linkUrl;
	private String action;
	private String id;
	private String type;
	private String content;
	private String title;
	private boolean show = false;
	private String downloadUrl;
	private boolean force;
	private String lastVersion;
	
	public HomeJumpItem(JSONObject jsonObject){
		// The JSON key is imgUrl, not imageUrl.
		this.imageUrl = jsonObject.optString("imgUrl");
		this.linkUrl = jsonObject.optString("linkUrl");
		this.action = jsonObject.optString("action");
		this.id = jsonObject.optString("id");
		this.type = jsonObject.optString("type");
		this.content = jsonObject.optString("content");
		this.title = jsonObject.optString("title");
		this.show = jsonObject.optBoolean("show", false);
		this.downloadUrl = jsonObject.optString("downloadUrl");
		// force is read as a string first, so a JSON true and the string "true" in any letter case
		// both give true; anything else, including a missing key, gives false.
		this.force = Boolean.parseBoolean(jsonObject.optString("force"));
		this.lastVersion = jsonObject.optString("lastVersion");
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getAction() {
		return action;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public boolean isForce() {
		return force;
	}

	public boolean isShow() {
		return show;
	}
}
