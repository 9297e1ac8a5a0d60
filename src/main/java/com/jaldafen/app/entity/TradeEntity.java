/*
 * Models one trade row, either an open position or a pending order, built from a server JSON
 * object or restored from an Android Parcel. The JSON constructor picks one of two field readers
 * by the pending flag, and the two readers fill different field sets. writeToParcel and the Parcel
 * constructor form a matched pair that must list fields in the same order and with the same types.
 * transPrice and profitFloat are set after construction through setters and are not carried
 * through a Parcel.
 */
package com.jaldafen.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TradeEntity implements Parcelable {

    private int ticket;
    private String symbol, symbolCn, cmdName;
    //委托类型 0买 1卖 2买限价 3卖限价 4买止损 5卖止损
    private int cmd;

    private String volume;
    private long openTime;
    //挂单/持仓价格
    private String openPrice;
    //平仓价格
    private String closePrice;
    /**
     * Stays -1 until setTransPrice is called; because it is not written to the Parcel, an object
     * rebuilt from a Parcel has -1 again.
     */
    private double transPrice = -1;
    private String sl, tp;
    private int expiration;
    //true pending order; false Open order
    private final boolean pendingFlag;

    private int digits;
    private String profit;
    private String grossProfit;
    private String netProfit;
    private double margin;
    private int marginRate;
    private String commission;
    private String swaps;
    private int stopsLevel;
    private int multiply;
    private String profitCurrency;
    private int isCopy;
    private String userCode;
    private String userName;

    private double profitDouble = 0;
    private double profitFloat;


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. transPrice, profitDouble and
     * profitFloat fall back to their initializers.
     */
    protected TradeEntity(Parcel in) {
        ticket = in.readInt();
        symbol = in.readString();
        symbolCn = in.readString();
        cmd = in.readInt();
        cmdName = in.readString();
        volume = in.readString();
        openTime = in.readLong();
        openPrice = in.readString();
        closePrice = in.readString();
        sl = in.readString();
        tp = in.readString();
        expiration = in.readInt();
        // Any non-zero byte means pending; writeToParcel writes 1 or 0.
        pendingFlag = in.readByte() != 0;
        digits = in.readInt();
        profit = in.readString();
        grossProfit = in.readString();
        netProfit = in.readString();
        margin = in.readDouble();
        marginRate = in.readInt();
        commission = in.readString();
        swaps = in.readString();
        stopsLevel = in.readInt();
        multiply = in.readInt();
        profitCurrency = in.readString();
        isCopy = in.readInt();
        userCode = in.readString();
        userName = in.readString();
    }

    public static final Creator<TradeEntity> CREATOR = new Creator<TradeEntity>() {
        @Override
        public TradeEntity createFromParcel(Parcel in) {
            return new TradeEntity(in);
        }

        @Override
        public TradeEntity[] newArray(int size) {
            return new TradeEntity[size];
        }
    };

    /**
     * isPend true reads the wider pending-order field set, false the open-position set; fields the
     * chosen reader skips keep Java defaults (0, 0.0 or null).
     */
    public TradeEntity(JSONObject object, boolean isPend) {
        pendingFlag = isPend;
        if (isPend) {
            constructPendEntity(object);
        } else {
            constructOpenEntity(object);
        }
    }

    /**
     * Missing keys become 0 for optInt and optLong and an empty string for optString, so absent
     * prices arrive as "" rather than null. Gross and net profit, margin, commission and swaps are
     * not read here, so getNetProfit returns null for an open position.
     */
    private void constructOpenEntity(JSONObject object) {
        ticket = object.optInt("ticket");
        symbol = object.optString("symbol");
        symbolCn = object.optString("symbol_cn");
        digits = object.optInt("digits", 0);
        cmd = object.optInt("cmd");
        cmdName = object.optString("cmd_name");
        volume = object.optString("volume");
        openTime = object.optLong("open_time");
        openPrice = object.optString("open_price");
        closePrice = object.optString("close_price");
        profitCurrency = object.optString("profit_currency");
        sl = object.optString("sl");
        tp = object.optString("tp");
        expiration = object.optInt("expiration");
        profit = object.optString("profit");
    }

    /**
     * Reads every key the open reader does except digits, which stays 0, plus the profit
     * breakdown, margin and account fields. optDouble yields NaN when the margin key is missing.
     */
    private void constructPendEntity(JSONObject object) {
        ticket = object.optInt("ticket");
        symbol = object.optString("symbol");
        symbolCn = object.optString("symbol_cn");
        cmd = object.optInt("cmd");
        cmdName = object.optString("cmd_name");
        volume = object.optString("volume");
        openTime = object.optLong("open_time");
        openPrice = object.optString("open_price");
        closePrice = object.optString("close_price");
        profit = object.optString("profit");
        grossProfit = object.optString("gross_profit");
        netProfit = object.optString("net_profit");
        sl = object.optString("sl");
        tp = object.optString("tp");
        margin = object.optDouble("margin");
        marginRate = object.optInt("margin_rate");
        commission = object.optString("commission");
        swaps = object.optString("swaps");
        stopsLevel = object.optInt("stops_level");
        multiply = object.optInt("multiply");
        profitCurrency = object.optString("profit_currency");
        isCopy = object.optInt("is_copy");
        userCode = object.optString("user_code");
        userName = object.optString("username");
        expiration = object.optInt("expiration");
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

    public long getOpenTime() {
        return openTime;
    }

    public boolean isPendingOrder() {
        return pendingFlag;
    }

    public String getNetProfit() {
        return netProfit;
    }

    public int getCmd() {
        return cmd;
    }

    public String getVolume() {
        return volume;
    }

    public String getCmdName() {
        return cmdName;
    }

    /**
     * True for cmd 0, 2 and 4, which the cmd field's comment lists as the buy, buy-limit and
     * buy-stop types; every other value, including unknown codes, returns false.
     */
    public boolean isMaizhang() {
        return cmd == 0 || cmd == 2 || cmd == 4;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here defines the Parcel layout that the protected constructor reads
        // back.
        parcel.writeInt(ticket);
        parcel.writeString(symbol);
        parcel.writeString(symbolCn);
        parcel.writeInt(cmd);
        parcel.writeString(cmdName);
        parcel.writeString(volume);
        parcel.writeLong(openTime);
        parcel.writeString(openPrice);
        parcel.writeString(closePrice);
        parcel.writeString(sl);
        parcel.writeString(tp);
        parcel.writeInt(expiration);
        parcel.writeByte((byte) (pendingFlag ? 1 : 0));
        parcel.writeInt(digits);
        parcel.writeString(profit);
        parcel.writeString(grossProfit);
        parcel.writeString(netProfit);
        parcel.writeDouble(margin);
        parcel.writeInt(marginRate);
        parcel.writeString(commission);
        parcel.writeString(swaps);
        parcel.writeInt(stopsLevel);
        parcel.writeInt(multiply);
        parcel.writeString(profitCurrency);
        parcel.writeInt(isCopy);
        parcel.writeString(userCode);
        parcel.writeString(userName);
    }

    public String getProfitCurrency() {
        return profitCurrency;
    }

    public int getExpiration() {
        return expiration;
    }

    public int getTicket() {
        return ticket;
    }

    public void setClosePrice(String closePrice) {
        this.closePrice = closePrice;
    }

    public void setTransPrice(double transPrice) {
        this.transPrice = transPrice;
    }

    public double getTransPrice() {
        return transPrice;
    }

    /**
     * Set by callers after construction; it starts at 0 and is not parcelled.
     */
    public void setProfitFloat(double profitFloat) {
        this.profitFloat = profitFloat;
    }

    public double getProfitFloat() {
        return profitFloat;
    }

    public String getProfit() {
        return profit;
    }
}
