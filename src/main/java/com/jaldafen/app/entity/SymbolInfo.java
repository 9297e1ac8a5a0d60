/*
 * Pairs a symbol's English code with its Chinese name; the no-argument constructor leaves both
 * null until the setters run, while HomeModel fills both through the two-argument constructor.
 */
package com.jaldafen.app.entity;

public class SymbolInfo {

    private String symbol_en;
    private String symbol_cn;

    public SymbolInfo() {
    }

    public SymbolInfo(String symbol_en, String symbol_cn) {
        this.symbol_en = symbol_en;
        this.symbol_cn = symbol_cn;
    }

    public String getSymbol_en() {
        return symbol_en;
    }

    public void setSymbol_en(String symbol_en) {
        this.symbol_en = symbol_en;
    }

    public String getSymbol_cn() {
        return symbol_cn;
    }

    public void setSymbol_cn(String symbol_cn) {
        this.symbol_cn = symbol_cn;
    }
}
