/*
 * Holds the fixed trading parameters of one symbol, such as digits, contract size, swap and margin
 * settings and the currencies involved. It can be built from a JSON object, from a SYMBOLS row, or
 * from a Parcel, and it writes itself to a Parcel so it can pass between Android components.
 * SymbolDatabaseHelper stores it through the getters and reads it back with the cursor
 * constructor. The cursor and Parcel constructors and writeToParcel handle the nineteen fields in
 * the same order, which those paths depend on.
 */
package com.jaldafen.app.helper;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Implementing Parcelable lets instances go into a Bundle and be recreated through CREATOR.
 */
public class SymbolInfoEntity implements Parcelable {
    private final String symbol;//品种

    private final String symbolCn;//品种中文名称

    private final int digits;//小数位

    private final int stopsLevel;//止损止盈点

    private final int gtcPendings;//挂单过期时间

    private final double contractSize;//合约大小

    private final int profitMode;//盈亏计算方式

    private final int swapType;//库存费计算类型

    private final double swapLong;//库存费多

    private final double swapShort;//库存费空

    private final int marginMode;//保证金计算类型

    private final double marginHedged;//对冲后的保证金

    private final double marginInitial;//基准保证金

    private final double marginDivider;//保证金分解

    private final String currency;//品种点值货币

    private final String marginCurrency;//基准保证金货币

    private final double minVolume;//最小交易手数

    private final String marginCalcCurrency;//保证金占用货币

    private final String profitCalcCurrency;//盈亏计算货币

    /**
     * Missing keys do not throw: optString gives an empty string, optInt gives 0 and optDouble
     * gives NaN, so an absent contract_size becomes NaN rather than 0.
     */
    public SymbolInfoEntity(JSONObject object) {
        this.symbol = object.optString("symbol");
        this.symbolCn = object.optString("symbol_cn");
        this.digits = object.optInt("digits");
        this.stopsLevel = object.optInt("stops_level");
        this.gtcPendings = object.optInt("gtc_pendings");
        this.contractSize = object.optDouble("contract_size");
        this.profitMode = object.optInt("profit_mode");
        this.swapType = object.optInt("swap_type");
        this.swapLong = object.optDouble("swap_long");
        this.swapShort = object.optDouble("swap_short");
        this.marginMode = object.optInt("margin_mode");
        this.marginHedged = object.optDouble("margin_hedged");
        this.marginInitial = object.optDouble("margin_initial");
        this.marginDivider = object.optDouble("margin_divider");
        this.currency = object.optString("currency");
        this.marginCurrency = object.optString("margin_currency");
        this.minVolume = object.optDouble("min_volume");
        this.marginCalcCurrency = object.optString("margin_calc_currency");
        this.profitCalcCurrency = object.optString("profit_calc_currency");
    }

    /**
     * Reads by column index, not name, so the cursor must hold every SYMBOLS column in table
     * order, as the unrestricted query in findSymbol returns; index 0 is SYMBOL and 18 is
     * PROFIT_CALC_CURRENCY. The caller must move the cursor onto a row first.
     */
    public SymbolInfoEntity(Cursor cursor) {
        this.symbol = cursor.getString(0);
        this.symbolCn = cursor.getString(1);
        this.digits = cursor.getInt(2);
        this.stopsLevel = cursor.getInt(3);
        this.gtcPendings = cursor.getInt(4);
        this.contractSize = cursor.getDouble(5);
        this.profitMode = cursor.getInt(6);
        this.swapType = cursor.getInt(7);
        this.swapLong = cursor.getDouble(8);
        this.swapShort = cursor.getDouble(9);
        this.marginMode = cursor.getInt(10);
        this.marginHedged = cursor.getDouble(11);
        this.marginInitial = cursor.getDouble(12);
        this.marginDivider = cursor.getDouble(13);
        this.currency = cursor.getString(14);
        this.marginCurrency = cursor.getString(15);
        this.minVolume = cursor.getDouble(16);
        this.marginCalcCurrency = cursor.getString(17);
        this.profitCalcCurrency = cursor.getString(18);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so swapping two reads of the same type would silently exchange their values and a
     * type mismatch would shift every later field.
     */
    protected SymbolInfoEntity(Parcel in) {
        this.symbol = in.readString();
        this.symbolCn = in.readString();
        this.digits = in.readInt();
        this.stopsLevel = in.readInt();
        this.gtcPendings = in.readInt();
        this.contractSize = in.readDouble();
        this.profitMode = in.readInt();
        this.swapType = in.readInt();
        this.swapLong = in.readDouble();
        this.swapShort = in.readDouble();
        this.marginMode = in.readInt();
        this.marginHedged = in.readDouble();
        this.marginInitial = in.readDouble();
        this.marginDivider = in.readDouble();
        this.currency = in.readString();
        this.marginCurrency = in.readString();
        this.minVolume = in.readDouble();
        this.marginCalcCurrency = in.readString();
        this.profitCalcCurrency = in.readString();
    }

    public String getSymbol() {
        return symbol;
    }

    public String getSymbolCn() {
        return symbolCn;
    }

    public int getDigits() {
        return digits;
    }

    public int getStopsLevel() {
        return stopsLevel;
    }

    public int getGtcPendings() {
        return gtcPendings;
    }

    public double getContractSize() {
        return contractSize;
    }

    public int getProfitMode() {
        return profitMode;
    }

    public int getSwapType() {
        return swapType;
    }

    public double getSwapLong() {
        return swapLong;
    }

    public double getSwapShort() {
        return swapShort;
    }

    public int getMarginMode() {
        return marginMode;
    }

    public double getMarginHedged() {
        return marginHedged;
    }

    public double getMarginInitial() {
        return marginInitial;
    }

    public double getMarginDivider() {
        return marginDivider;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMarginCurrency() {
        return marginCurrency;
    }

    public double getMinVolume() {
        return minVolume;
    }

    public String getMarginCalcCurrency() {
        return marginCalcCurrency;
    }

    public String getProfitCalcCurrency() {
        return profitCalcCurrency;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for the Parcel constructor; both lists must stay
        // identical when a field is added.
        dest.writeString(this.symbol);
        dest.writeString(this.symbolCn);
        dest.writeInt(this.digits);
        dest.writeInt(this.stopsLevel);
        dest.writeInt(this.gtcPendings);
        dest.writeDouble(this.contractSize);
        dest.writeInt(this.profitMode);
        dest.writeInt(this.swapType);
        dest.writeDouble(this.swapLong);
        dest.writeDouble(this.swapShort);
        dest.writeInt(this.marginMode);
        dest.writeDouble(this.marginHedged);
        dest.writeDouble(this.marginInitial);
        dest.writeDouble(this.marginDivider);
        dest.writeString(this.currency);
        dest.writeString(this.marginCurrency);
        dest.writeDouble(this.minVolume);
        dest.writeString(this.marginCalcCurrency);
        dest.writeString(this.profitCalcCurrency);
    }

    /**
     * Android uses this static CREATOR to rebuild entities from a Parcel; newArray only allocates
     * an empty array of the requested size.
     */
    public static final Parcelable.Creator<SymbolInfoEntity> CREATOR = new Parcelable.Creator<SymbolInfoEntity>() {
        @Override
        public SymbolInfoEntity createFromParcel(Parcel in) {
            return new SymbolInfoEntity(in);
        }

        @Override
        public SymbolInfoEntity[] newArray(int size) {
            return new SymbolInfoEntity[size];
        }
    };
}
