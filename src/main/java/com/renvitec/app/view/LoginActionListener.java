package com.renvitec.app.view;

import android.content.Intent;
import android.view.View;

import com.jaldafen.app.activity.LoginActivity;
import com.jaldafen.app.activity.RefreshPayTokenActivity;
import com.jaldafen.app.activity.SetPayTokenActivity;

/**
 * Opens the screen the prompt asks for: the login (status 0), the trading login (1) or setting the
 * trading password (2). The prompt stays until its page sees the token on coming back.
 */
class LoginActionListener implements View.OnClickListener {
    private final LoginDialog dialog;

    LoginActionListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        // Any status other than 1 or 2 opens the plain login.
        if (dialog.status == 1) {
            screen = RefreshPayTokenActivity.class;
        } else if (dialog.status == 2) {
            screen = SetPayTokenActivity.class;
        } else {
            screen = LoginActivity.class;
        }
        // Started from the dialog's context and the prompt is not dismissed, so coming back shows
        // it again.
        dialog.getContext().startActivity(new Intent(dialog.getContext(), screen));
    }
}
