package com.renvitec.app.activity;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** One bottom tab of MainActivity: its views and the fragment it shows, made when first selected. */
class TabHolder {
    String fragmentName;
    ViewGroup view;
    ImageView icon;
    TextView label;
    /**
     * All fields start null, because the constructor sets none of them.
     */
    Fragment fragment;

    TabHolder(MainActivity activity) {
    }
}
