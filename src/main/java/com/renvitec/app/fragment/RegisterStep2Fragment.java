/*
 * Second step of sign-up or reset. It takes a password, checks its length, and hands it to
 * RegisterActivity either to register a new user or to reset a password, as mode decides.
 */
package com.renvitec.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldafen.app.helper.EditTextBinder;
import com.renvitec.app.R;
import com.renvitec.app.activity.RegisterActivity;

public class RegisterStep2Fragment extends BaseFragment {
    EditText passwordInput;
    ImageView eyeIcon;
    private Button submitButton;
    boolean visible = true;
    private TextView hintText;
    /**
     * Must be set before onCreateView, because mode 2 changes the hint text there, and
     * submitPassword reads it too.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_step2, null);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        passwordInput = (EditText) v.findViewById(R.id.passwd);
        hintText = (TextView) v.findViewById(R.id.hint_text);
        submitButton = (Button) v.findViewById(R.id.submit);
        eyeIcon = (ImageView) v.findViewById(R.id.eye);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        eyeIcon.setOnClickListener(new EyeClickListener(this));
        if (mode == 2) {
            hintText.setText("请输入新密码");
        }

        EditTextBinder.bind(passwordInput, v.findViewById(R.id.passwd_clear), v.findViewById(R.id.passwd_underscore));
    }

    final void submitPassword() {
        // The host must be a RegisterActivity, or the cast throws ClassCastException.
        RegisterActivity activity = (RegisterActivity) getActivity();
        String passwd = passwordInput.getText().toString();
        // Lengths 6 to 22 pass. For example, 5 characters shows the toast, and 6 or 22 are
        // accepted.
        if (passwd.length() < 6 || passwd.length() > 22) {
            showToast("密码不规范");
        } else {
            // Mode 1 registers a new user; any other value, not only 2, resets the password.
            if (mode == 1) {
                activity.registerUser(passwd);
            } else {
                activity.resetPassword(passwd);
            }
        }
    }
}
