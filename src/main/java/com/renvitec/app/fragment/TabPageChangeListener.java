package com.renvitec.app.fragment;

import android.support.v4.view.ViewPager;

/** Page changes of the trading tab's pager; the sub-pages watch the pager themselves. */
class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    TabPageChangeListener(Tab1Fragment fragment) {
    }
}
