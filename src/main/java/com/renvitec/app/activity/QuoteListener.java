package com.renvitec.app.activity;

/**
 * The detail screen's quote header: each quote of the detail curve, as the server wrote it.
 */
public interface QuoteListener {
    /**
     * All values except time are the server's text, unparsed. DetailActivity colours the price by
     * a leading minus in change.
     */
    void onQuote(String bid, String change, String changePercent, long time, String open, String lastClose, String top, String low);
}
