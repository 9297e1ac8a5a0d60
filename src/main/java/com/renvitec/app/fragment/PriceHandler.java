package com.renvitec.app.fragment;

import android.os.Handler;
import android.os.Message;

/** Each tick of the order form's timer asks for the product's price. */
class PriceHandler extends Handler {
    private final BuyFragment fragment;

    PriceHandler(BuyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the handler's thread, so each timer tick asks for exactly one quote.
        fragment.requestRealtimeQuote();
    }
}
