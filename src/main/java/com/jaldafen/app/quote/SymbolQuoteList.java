/*
 * Wraps the list of SymbolQuoteInfo given to the constructor; getQuotes returns that same list.
 */
package com.jaldafen.app.quote;

import com.jaldafen.app.entity.SymbolQuoteInfo;

import java.util.ArrayList;

public class SymbolQuoteList {

    private ArrayList<SymbolQuoteInfo> quotes;

    public SymbolQuoteList(ArrayList<SymbolQuoteInfo> infos) {
        // Stored by reference, so later edits by the caller show through.
        quotes = infos;
    }

    public ArrayList<SymbolQuoteInfo> getQuotes() {
        return quotes;
    }
}
