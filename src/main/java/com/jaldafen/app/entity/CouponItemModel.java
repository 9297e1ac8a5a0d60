/*
 * Reads one coupon record from a JSON object into immutable fields and offers getters for some of
 * them. Four timestamp keys are multiplied by 1000 as they are read, turning second counts into
 * milliseconds, while pay_time is stored as received. Missing numeric keys yield 0 and missing
 * strings yield empty strings.
 */
package com.jaldafen.app.entity;

import org.json.JSONObject;

public class CouponItemModel {

	private final int id;

	private final int amount;

	private final int num;

	private final String payConditionDesc;

	private final long acquireEnd;

	private final int payCondition;

	private final String statusName;

	private final String name;

	private final int isReceive;

	private final long acquireStart;

	private final int acquireMode;

	private final int redirect;

	private final long validEnd;

	private final String bonusName;

	private final int payCheck;

	private final long acquireTime;

	private final int bonusId;

	private final int status;

	private final long payTime;

	public CouponItemModel(JSONObject obj) {
		id = obj.optInt("id");
		amount = obj.optInt("amount");
		num = obj.optInt("num");
		payConditionDesc = obj.optString("pay_condition_desc");
		// Example: an acquire_end of 60 is stored as 60000; an absent key stays 0, since 0 times
		// 1000 is 0.
		acquireEnd = obj.optLong("acquire_end") * 1000;
		payCondition = obj.optInt("pay_condition");
		statusName = obj.optString("status_name");
		name = obj.optString("name");
		isReceive = obj.optInt("is_receive");
		acquireStart = obj.optLong("acquire_start") * 1000;
		acquireMode = obj.optInt("acquire_mode");
		redirect = obj.optInt("redirect");
		validEnd = obj.optLong("valid_end") * 1000;
		bonusName = obj.optString("bonus_name");
		payCheck = obj.optInt("pay_check");
		acquireTime = obj.optLong("acquire_time") * 1000;
		bonusId = obj.optInt("bonus_id");
		status = obj.optInt("status");
		// No scaling is applied here, so this value stays in the server's own unit while the four
		// times before it are in milliseconds.
		payTime = obj.optLong("pay_time");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getAmount() {
		return amount;
	}

	public String getPayConditionDesc() {
		return payConditionDesc;
	}

	public long getAcquireEnd() {
		return acquireEnd;
	}

	public String getStatusName() {
		return statusName;
	}

	public int getRedirect() {
		return redirect;
	}

	public String getBonusName() {
		return bonusName;
	}

	public long getValidEnd() {
		return validEnd;
	}

}
