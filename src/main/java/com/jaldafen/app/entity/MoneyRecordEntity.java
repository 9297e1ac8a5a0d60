/*
 * Reads one funds record from a JSON object into immutable fields: the amount as text, parity and
 * rate as doubles, several integer status and type codes, the status text, and an order date and
 * number. Each field has a getter and nothing is computed after construction.
 */
package com.jaldafen.app.entity;

import org.json.JSONObject;

public class MoneyRecordEntity {

	private final String amount;

	private final double parity;

	private final double rate;

	private final int status;

	private final String statusExplain;

	private final int direction;

	private final String statusType;

	private final int withdraw;

	private final int type;

	private final int financeStatus;

	private final long orderDate;

	private final long orderNo;

	public MoneyRecordEntity(JSONObject obj) {
		// The amount stays a string, so its formatting is exactly what the server sent.
		this.amount = obj.optString("amount");
		this.parity = obj.optDouble("parity");
		this.rate = obj.optDouble("rate");
		this.status = obj.optInt("status");
		this.statusExplain = obj.optString("status_explain");
		this.direction = obj.optInt("direction");
		this.statusType = obj.optString("status_type");
		this.withdraw = obj.optInt("withdraw");
		this.type = obj.optInt("type");
		this.financeStatus = obj.optInt("finance_status");
		// Date and number are stored without unit conversion; missing keys give 0 here, whereas
		// parity and rate become NaN.
		this.orderDate = obj.optLong("order_date");
		this.orderNo = obj.optLong("order_no");
	}

	public double getParity() {
		return parity;
	}

	public String getAmount() {
		return amount;
	}

	public double getRate() {
		return rate;
	}

	public int getDirection() {
		return direction;
	}

	public int getFinanceStatus() {
		return financeStatus;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public int getWithdraw() {
		return withdraw;
	}

	public long getOrderDate() {
		return orderDate;
	}

	public long getOrderNo() {
		return orderNo;
	}

	public String getStatusExplain() {
		return statusExplain;
	}

	public String getStatusType() {
		return statusType;
	}

}
