package com.renvitec.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the seconds left until another code may be asked for (msg.what); at 0 the "get code"
 * control comes back.
 */
class CountdownHandler extends Handler {
    private final RegisterStep1Fragment fragment;

    CountdownHandler(RegisterStep1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is the number of seconds left. At 0 the countdown hides and the form shows
        // again.
        if (msg.what > 0) {
            fragment.countdownLabel.setText(msg.what + "秒后重发");
        } else {
            fragment.countdownLabel.setVisibility(View.GONE);
            fragment.formView.setVisibility(View.VISIBLE);
        }
    }
}
