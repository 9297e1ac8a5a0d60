package com.renvitec.app.fragment;

import android.support.v4.app.Fragment;

/** How a page inside the funds page tells its host that something changed there. */
public interface FragmentCallback {
    /**
     * tag and obj are free-form, so the sender and its host must agree on what they hold.
     */
    void onFragmentCallback(Fragment fragment, String tag, Object obj);
}
