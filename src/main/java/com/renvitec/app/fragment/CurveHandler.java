package com.renvitec.app.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the detail curve's quote request on the main thread when the poll thread asks.
 */
class CurveHandler extends Handler {
    private final DetailCurveFragment fragment;

    CurveHandler(DetailCurveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message triggers a fetch. Neither what nor any payload is read.
        fragment.fetchDetail();
    }
}
