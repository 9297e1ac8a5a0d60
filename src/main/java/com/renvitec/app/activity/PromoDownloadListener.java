package com.renvitec.app.activity;

import android.view.View;

/** The promo's button closes it and records it as seen, so it does not come back. */
class PromoDownloadListener implements View.OnClickListener {
    private final MainActivity activity;
    private final String flagKey;

    PromoDownloadListener(MainActivity activity, String flagKey) {
        this.activity = activity;
        this.flagKey = flagKey;
    }

    @Override
    public void onClick(View v) {
        activity.maskView.setVisibility(View.GONE);
        // Same flag as the picture tap, but no page opens.
        activity.flagStore.putBoolean(flagKey, true);
    }
}
