package com.renvitec.app.activity;

import android.view.View;

/** A tap on the dimmed mask around the promo closes it for now. */
class PromoCloseListener implements View.OnClickListener {
    private final MainActivity activity;

    PromoCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Writes no flag, so the promo can appear again.
        activity.maskView.setVisibility(View.GONE);
    }
}
