/*
 * Opens one banner's link through Tab1Sub1Fragment.openWebView when the banner is tapped; each
 * listener holds the link of its own banner.
 */
package com.renvitec.app.fragment;

import android.text.TextUtils;
import android.view.View;

/** A tap on a banner opens its link. */
class BannerClickListener implements View.OnClickListener {
    private final Tab1Sub1Fragment fragment;
    private final String link;

    BannerClickListener(Tab1Sub1Fragment fragment, String link) {
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        // A null or empty link makes the tap do nothing.
        if (!TextUtils.isEmpty(link)) {
            fragment.openWebView(link);
        }
    }
}
