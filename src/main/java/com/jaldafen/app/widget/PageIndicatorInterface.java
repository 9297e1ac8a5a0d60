/*
 * Makes any page indicator usable as a ViewPager page-change listener, with no added members.
 */
package com.jaldafen.app.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicatorInterface extends ViewPager.OnPageChangeListener {

}
