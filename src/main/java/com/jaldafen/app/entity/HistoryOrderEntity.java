/*
 * Holds one trade order read from a JSON object and lets it travel between Android components as a
 * Parcelable. The JSON constructor and the Parcel constructor fill the same fields, and
 * writeToParcel writes every field in the exact order the Parcel constructor reads them back.
 * Prices, profits and volume stay as the strings the server sends, and times are stored as
 * received without unit conversion. Helper methods classify the order by cmd and by whether a
 * close type name is present.
 */
package com.jaldafen.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class HistoryOrderEntity implements Parcelable {

	private String symbol;
	
	private String symbolCn;
	
	private String openPrice;
	
	private String closePrice;
	
	private String profit;

	private String sl;

	private String tp;

	private String commission;

	private String swaps;

	/**
	 * optDouble yields NaN when margin is absent, and that NaN survives a parcel round trip
	 * unchanged.
	 */
	private double margin;
	
	private long openTime;
	
	private String volume;
	
	private int cmd;
	
	private String cmdName;
	
	private int ticket;
	
	private int digits;
	
	private int isCopy;
	
	private long closeTime;
	
	private int closeType;
	
	private String closeTypeName;
	
	private String netProfit;
	
	private String grossProfit;
	
	private long passedTime;
	
	private String userName;
	
	private String userCode;

	private long positionTime;
	
	private String comment;
	
	private String marginRate;
	
	private long expiration;

	/**
	 * Missing keys give 0 for numbers and empty strings for text, so closeTypeName is an empty
	 * string rather than null when the server omits it.
	 */
	public HistoryOrderEntity(JSONObject item) {
		this.ticket = item.optInt("ticket");
		this.symbol = item.optString("symbol");
		this.symbolCn = item.optString("symbol_cn");
		this.cmd = item.optInt("cmd");
		this.cmdName = item.optString("cmd_name");
		this.volume = item.optString("volume");
		this.openTime = item.optLong("open_time");
		this.openPrice = item.optString("open_price");
		this.closeTime = item.optLong("close_time");
		this.closePrice = item.optString("close_price");
		this.profit = item.optString("profit");
		this.sl = item.optString("sl");
		this.tp = item.optString("tp");
		this.commission = item.optString("commission");
		this.swaps = item.optString("swaps");
		this.margin = item.optDouble("margin");
		this.digits = item.optInt("digits");
		this.marginRate = item.optString("margin_rate");
		this.comment = item.optString("comment");
		this.expiration = item.optLong("expiration");
		this.closeType = item.optInt("close_type");
		this.closeTypeName = item.optString("close_type_name");
		this.passedTime = item.optLong("passed_time");
		this.isCopy = item.optInt("is_copy");
		this.userCode = item.optString("user_code");
		this.userName = item.optString("username");
		this.grossProfit = item.optString("gross_profit");
		this.netProfit = item.optString("net_profit");
		this.positionTime = item.optLong("position_time");
	}

	public String getSymbol() {
		return symbol;
	}

	public String getSymbolCn() {
		return symbolCn;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public String getClosePrice() {
		return closePrice;
	}

	/**
	 * True once closeTypeName has any text; TextUtils.isEmpty treats both null and an empty string
	 * as empty, so a record without close_type_name counts as not closed.
	 */
	public boolean isClosed() {
		return !TextUtils.isEmpty(closeTypeName);
	}

	public String getCloseTypeName() {
		return closeTypeName;
	}

	public String getProfit() {
		return profit;
	}

	public long getOpenTime() {
		return openTime;
	}

	public String getNetProfit() {
		return netProfit;
	}

	public String getGrossProfit() {
		return grossProfit;
	}

	public int getCmd() {
		return cmd;
	}

	public String getVolume() {
		return volume;
	}

	public double getMargin() {
		return margin;
	}

	public String getCmdName() {
		return cmdName;
	}

	public int getTicket() {
		return ticket;
	}

	/**
	 * The only setter, so every other field keeps the value set by the JSON or Parcel constructor.
	 */
	public void setClosePrice(String closePrice) {
		this.closePrice = closePrice;
	}

	/**
	 * Any cmd other than 0 and 1 counts as pending: cmd 3 gives true, cmd 1 gives false.
	 */
	public boolean isPendingOrder() {
		return cmd != 0 && cmd != 1;
	}

	public String getSl() {
		return sl;
	}

	public String getTp() {
		return tp;
	}

	public String getSwaps() {
		return swaps;
	}

	public String getCommission() {
		return commission;
	}

	public long getExpiration() {
		return expiration;
	}

	public long getCloseTime() {
		return closeTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is a contract with the Parcel constructor below; adding, removing or
		// reordering one call without the matching read shifts every later field and corrupts the
		// rebuilt object.
		dest.writeInt(this.ticket);
		dest.writeString(this.symbol);
        dest.writeString(this.symbolCn);
		dest.writeInt(this.cmd);
        dest.writeString(this.cmdName);
        dest.writeString(this.volume);
		dest.writeLong(this.openTime);
		dest.writeString(this.openPrice);
		dest.writeLong(this.closeTime);
        dest.writeString(this.closePrice);
        dest.writeString(this.profit);
        dest.writeString(this.sl);
        dest.writeString(this.tp);
		dest.writeString(this.commission);
        dest.writeString(this.swaps);
		dest.writeDouble(this.margin);
		dest.writeInt(this.closeType);
        dest.writeString(this.closeTypeName);
		dest.writeLong(this.passedTime);
		dest.writeInt(this.isCopy);
        dest.writeString(this.userCode);
        dest.writeString(this.userName);
        dest.writeString(this.grossProfit);
        dest.writeString(this.netProfit);
        dest.writeString(this.marginRate);
		dest.writeInt(this.digits);
        dest.writeString(this.comment);
		dest.writeLong(this.expiration);
		dest.writeLong(this.positionTime);
	}

	/**
	 * Reads the fields in the same order writeToParcel wrote them; a read of the wrong type at any
	 * step misaligns everything after it.
	 */
	protected HistoryOrderEntity(Parcel in) {
		this.ticket = in.readInt();
		this.symbol = in.readString();
        this.symbolCn = in.readString();
		this.cmd = in.readInt();
        this.cmdName = in.readString();
        this.volume = in.readString();
		this.openTime = in.readLong();
		this.openPrice = in.readString();
		this.closeTime = in.readLong();
        this.closePrice = in.readString();
		this.profit = in.readString();
		this.sl = in.readString();
		this.tp = in.readString();
		this.commission = in.readString();
		this.swaps = in.readString();
		this.margin = in.readDouble();
		this.closeType = in.readInt();
        this.closeTypeName = in.readString();
		this.passedTime = in.readLong();
		this.isCopy = in.readInt();
        this.userCode = in.readString();
        this.userName = in.readString();
        this.grossProfit = in.readString();
        this.netProfit = in.readString();
        this.marginRate = in.readString();
		this.digits = in.readInt();
        this.comment = in.readString();
		this.expiration = in.readLong();
		this.positionTime = in.readLong();
	}

	/**
	 * Lets Android rebuild single instances and typed arrays when it unparcels this class.
	 */
	public static final Creator<HistoryOrderEntity> CREATOR = new Creator<HistoryOrderEntity>() {
		@Override
		public HistoryOrderEntity createFromParcel(Parcel source) {
			return new HistoryOrderEntity(source);
		}

		@Override
		public HistoryOrderEntity[] newArray(int size) {
			return new HistoryOrderEntity[size];
		}
	};

	/**
	 * True for cmd 0, 2 or 4; cmd 4 is both this and pending, while cmd 1 is neither.
	 */
	public boolean isMaizhang() {
		return cmd == 0 || cmd == 2 || cmd == 4;
	}

	public long getPositionTime() {
		return positionTime;
	}
}
