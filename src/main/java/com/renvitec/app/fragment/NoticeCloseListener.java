package com.renvitec.app.fragment;

import android.view.View;

/** Closes the notice bar and records that this notice is not to be shown again. */
class NoticeCloseListener implements View.OnClickListener {
    private final Tab1Fragment fragment;
    private final String noticeKey;

    NoticeCloseListener(Tab1Fragment fragment, String noticeKey) {
        this.fragment = fragment;
        this.noticeKey = noticeKey;
    }

    @Override
    public void onClick(View v) {
        // Storing false under this notice's key records the choice for later. The bar is also
        // hidden at once.
        fragment.prefs.putBoolean(noticeKey, false);
        fragment.noticeContainer.setVisibility(View.GONE);
    }
}
