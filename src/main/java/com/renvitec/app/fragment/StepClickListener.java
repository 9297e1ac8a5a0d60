package com.renvitec.app.fragment;

import android.view.View;

import com.renvitec.app.R;

/**
 * Register step one: "get code" asks for the SMS code, "next" checks it.
 */
class StepClickListener implements View.OnClickListener {
    private final RegisterStep1Fragment fragment;

    StepClickListener(RegisterStep1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The form view acts as the get-code control; any other id is ignored.
        if (v.getId() == R.id.form) {
            fragment.requestSms();
        } else if (v.getId() == R.id.next) {
            fragment.verifyCode();
        }
    }
}
