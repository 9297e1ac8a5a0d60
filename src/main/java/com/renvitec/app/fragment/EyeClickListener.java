/*
 * Each tap flips the fragment's visible flag and switches the password field between plain and
 * masked text, with the matching eye icon.
 */
package com.renvitec.app.fragment;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.renvitec.app.R;

/**
 * The eye beside the password shows or hides it, keeping the cursor at the end.
 */
class EyeClickListener implements View.OnClickListener {
    private final RegisterStep2Fragment fragment;

    EyeClickListener(RegisterStep2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.visible = !fragment.visible;
        if (fragment.visible) {
            fragment.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            fragment.eyeIcon.setImageResource(R.drawable.login_see);
        } else {
            fragment.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            fragment.eyeIcon.setImageResource(R.drawable.login_not_see);
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text, for example at 8 for an eight-character password.
        fragment.passwordInput.setSelection(fragment.passwordInput.getText().length());
    }
}
