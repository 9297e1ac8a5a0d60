package com.renvitec.app.activity;

import android.content.Intent;
import android.view.View;

import com.jaldafen.app.activity.WebViewActivity;

/** A tap on the promo picture opens its page, closes the promo and records it as seen. */
class PromoClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final String target;
    private final String flagKey;

    PromoClickListener(MainActivity activity, String target, String flagKey) {
        this.activity = activity;
        this.target = target;
        this.flagKey = flagKey;
    }

    @Override
    public void onClick(View v) {
        // This is the jaldafen WebViewActivity, not this package's.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webActivityUrl", target);
        activity.startActivity(intent);
        activity.maskView.setVisibility(View.GONE);
        // Unlike a tap on the mask, this marks flagKey as true.
        activity.flagStore.putBoolean(flagKey, true);
    }
}
