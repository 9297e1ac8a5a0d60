/*
 * Keeps the LoginDialog it was built with and dismisses it on any click of the view it is set on;
 * it starts no screen.
 */
package com.renvitec.app.view;

import android.view.View;

/** Closes the login prompt. */
class LoginCancelListener implements View.OnClickListener {
    private final LoginDialog dialog;

    LoginCancelListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
