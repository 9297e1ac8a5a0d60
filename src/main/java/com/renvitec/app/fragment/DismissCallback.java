package com.renvitec.app.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;

/** The order form can't be used without a trading login: closing the prompt without one closes the form. */
class DismissCallback implements DialogInterface.OnDismissListener {
    private final BuyFragment fragment;

    DismissCallback(BuyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // getActivity is null once the fragment is detached. A null or empty trade token means
        // there is no trading login.
        if (fragment.getActivity() != null && TextUtils.isEmpty(fragment.session.getTradeToken())) {
            fragment.getActivity().finish();
        }
    }
}
