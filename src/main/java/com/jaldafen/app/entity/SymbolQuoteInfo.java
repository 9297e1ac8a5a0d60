/*
 * Holds one symbol's quote: two names, bid, ask, a mid value, a ctm string and two integer status
 * flags, filled by constructors and plain setters and read back through getters. Nothing is
 * computed here; every value is whatever the caller stores.
 */
package com.jaldafen.app.entity;

public class SymbolQuoteInfo
{
    private String symbol_cn;
    private String symbol_en;

    /**
     * Both status fields start at 0 from every constructor, either set explicitly or through
     * Java's default int value; what a non-zero value means is decided by callers.
     */
    private int downPriceStatus;
    private int upPriceStatus;

    private float bid;          //卖价
    private float ask;          //买价
    private float mid;
    private String ctm;

    public SymbolQuoteInfo(){}

    public SymbolQuoteInfo(String cn, String en) {
        symbol_cn = cn;
        symbol_en = en;
        downPriceStatus = 0;
        upPriceStatus = 0;
        bid = 0;
        ask = 0;
    }

    /**
     * Takes ask before bid, the reverse of the six-argument constructor; mid stays 0 and ctm stays
     * null.
     */
    public SymbolQuoteInfo(String cn, String en, float askPrice,
                           float bidPrice) {
        symbol_cn = cn;
        symbol_en = en;
        bid = bidPrice;
        ask = askPrice;
    }

    public SymbolQuoteInfo(String cn, String en, float bidPrice,
                           float askPrice, float amid, String actm) {
        // Passes askPrice and bidPrice in this constructor's ask-first order, so bid still
        // receives bidPrice even though the two public signatures list the prices differently.
        this(cn, en, askPrice, bidPrice);
        mid = amid;
        ctm = actm;
    }

    public String getSymbol_cn() {
        return symbol_cn;
    }

    public void setSymbol_cn(String symbol_cn) {
        this.symbol_cn = symbol_cn;
    }

    public String getSymbol_en() {
        return symbol_en;
    }

    public void setSymbol_en(String symbol_en) {
        this.symbol_en = symbol_en;
    }

    public float getBid() {
        return bid;
    }

    public void setBid(float bid) {
        this.bid = bid;
    }

    public float getAsk() {
        return ask;
    }

    public void setAsk(float ask) {
        this.ask = ask;
    }

    public String getCtm() {
        return ctm;
    }

    public void setCtm(String ctm) {
        this.ctm = ctm;
    }

    public int getDownPriceStatus() {
        return downPriceStatus;
    }

    public float getMid() {
        return mid;
    }

    public void setMid(float mid) {
        this.mid = mid;
    }

    public void setDownPriceStatus(int priceStatus) {
        this.downPriceStatus = priceStatus;
    }

    public int getUpPriceStatus() {
        return upPriceStatus;
    }

    public void setUpPriceStatus(int upPriceStatus) {
        this.upPriceStatus = upPriceStatus;
    }
}
