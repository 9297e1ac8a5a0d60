package com.renvitec.app.fragment;

import android.view.View;

/**
 * A tap on the last guide page enters the app.
 */
class GuideEnterListener implements View.OnClickListener {
    private final GuideFragment fragment;

    GuideEnterListener(GuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This enters the app at once. Nothing here checks which guide page is showing.
        fragment.goToMain();
    }
}
