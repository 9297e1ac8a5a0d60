package com.renvitec.app.activity;

import android.view.View;

/** A tap on a bottom tab selects it; each tab view carries its index as its tag. */
class TabClickListener implements View.OnClickListener {
    private final MainActivity activity;

    TabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer. A missing tag or one of another type throws here.
        activity.selectTab((Integer) v.getTag());
    }
}
