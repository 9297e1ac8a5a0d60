/*
 * Forwards every click on any view it is set on, without checking the view's id, to the register
 * step two fragment's submitPassword.
 */
package com.renvitec.app.fragment;

import android.view.View;

/**
 * Register step two: submits the password.
 */
class SubmitClickListener implements View.OnClickListener {
    private final RegisterStep2Fragment fragment;

    SubmitClickListener(RegisterStep2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitPassword();
    }
}
