/*
 * Reads one trader's statistics from a JSON object into immutable fields: profit, win, retract and
 * copy rates, a history copy count, an mt4_id and user identity. Absent numeric keys give 0 for
 * ints and NaN for doubles, and absent strings give empty strings.
 */
package com.jaldafen.app.entity;

import org.json.JSONObject;

public class MasterEntity {

	private final double lastProfitRate;

	private final String userCode;

	private final int mt4Id;

	private final double thirtyMaxRetract;

	private final int historyCopyCount;

	private final double thirtyProfitRate;

	private final double maxRetract;

	private final double lastWeekCopyRate;

	private final double thirtyWinRate;

	private final double profitRate;

	private final String userName;

	public MasterEntity(JSONObject obj) {

		// Any comparison against NaN is false, so a rate missing from the JSON never counts as
		// higher or lower than another.
		this.lastProfitRate = obj.optDouble("last_profit_rate");

		this.userCode = obj.optString("user_code");

		this.mt4Id = obj.optInt("mt4_id");

		this.thirtyMaxRetract = obj.optDouble("thirty_max_retract");

		this.historyCopyCount = obj.optInt("history_copy_count");

		this.thirtyProfitRate = obj.optDouble("thirty_profit_rate");

		this.maxRetract = obj.optDouble("max_retract");

		this.lastWeekCopyRate = obj.optDouble("last_week_copy_rate");

		this.thirtyWinRate = obj.optDouble("thirty_win_rate");

		this.profitRate = obj.optDouble("profit_rate");

		this.userName = obj.optString("username");
	}

	public String getUserName() {
		return userName;
	}

    public double getProfitRate() {
        return profitRate;
    }

    public String getUserCode() {
        return userCode;
    }

    public int getHistoryCopyCount() {
        return historyCopyCount;
    }

    public double getMaxRetract() {
        return maxRetract;
    }

    public double getThirtyWinRate() {
        return thirtyWinRate;
    }
}
