/*
 * Starts WebViewActivity from the Tab1Fragment's activity, with the notice link in the
 * webActivityUrl extra.
 */
package com.renvitec.app.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jaldafen.app.activity.WebViewActivity;

/** A tap on the notice text opens the notice's link, if it has one. */
class NoticeTextClickListener implements View.OnClickListener {
    private final Tab1Fragment fragment;
    private final String link;

    NoticeTextClickListener(Tab1Fragment fragment, String link) {
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty is true for both null and empty, so a notice without a link makes the
        // tap do nothing.
        if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
            intent.putExtra("webActivityUrl", link);
            fragment.startActivity(intent);
        }
    }
}
