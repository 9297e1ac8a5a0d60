/*
 * First step of sign-up or password reset. The user enters a phone number, asks for an SMS code,
 * and then submits the code for checking. requestSms and verifyCode both validate the number, sign
 * their parameters with a timestamp, and send requests whose replies go to SmsCallback and
 * VerifyCallback. startCountdown runs a CountdownThread on this fragment. proceed tells
 * RegisterActivity to show the password step.
 */
package com.renvitec.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldafen.app.helper.EditTextBinder;
import com.renvitec.app.R;
import com.renvitec.app.activity.RegisterActivity;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;
import com.jaldafen.app.widget.ProgressImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class RegisterStep1Fragment extends BaseFragment {
    View formView;
    private EditText phoneInput;
    private EditText codeInput;
    private Button nextButton;
    ProgressImageView progress;
    TextView countdownLabel;

    Handler handler;
    private CountdownThread countdownThread;
    private UserSession userSession;
    /**
     * Sent with the SMS request as text, so setPurpose must run before requestSms.
     */
    private int purpose;
    private View.OnClickListener clickListener;

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_step1, null);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        formView = v.findViewById(R.id.form);
        nextButton = (Button) v.findViewById(R.id.next);

        phoneInput = (EditText) v.findViewById(R.id.phone);
        codeInput = (EditText) v.findViewById(R.id.code);
        progress = (ProgressImageView) v.findViewById(R.id.progress);

        clickListener = new StepClickListener(this);
        // The form view and the next button share one listener.
        formView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        countdownLabel = (TextView) v.findViewById(R.id.countdown);
        if (purpose == 2) {
        }

        handler = new CountdownHandler(this);

        // The code field gets a clear button and an underline; the phone field gets only an
        // underline.
        EditTextBinder.bind(codeInput, v.findViewById(R.id.code_clear), v.findViewById(R.id.code_underscore));
        EditTextBinder.bind(phoneInput, null, v.findViewById(R.id.phone_underscore));

        focusInput(phoneInput);

    }

    /**
     * The focus runs on a Timer after 298 ms instead of at once; FocusTask receives both the
     * fragment and the field.
     */
    private void focusInput(EditText editText) {
        //延迟聚焦
        new Timer().schedule(new FocusTask(this, editText), 298);
    }

    final void requestSms() {
        String mobile = phoneInput.getText().toString().trim();
        // For an invalid number, isValidPhone has already shown its toast and nothing is sent.
        if (isValidPhone(mobile)) {
            formView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            progress.start();
            Map<String, Object> parameters = new HashMap<String, Object>();
            long timestamp = System.currentTimeMillis();
            parameters.put("mobile", mobile);
            parameters.put("purpose", "" + purpose);
            parameters.put("timestamp", "" + timestamp);
            // The sign is computed over mobile, purpose and timestamp, then added to the same map.
            String sign = NumberFormatter.sign(parameters);
            parameters.put("sign", sign);
            ApiClient.getInstance().request(SmsRequest.class).params(parameters)
                    .enqueue(new SmsCallback(this));
        }
    }

    final void startCountdown() {
        // A running countdown is interrupted before the new one starts.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        countdownThread = new CountdownThread(this);
        countdownThread.start();
    }

    /**
     * Checks only the length and the first character. For example, "12345678901" passes,
     * "1234567890" fails on length, and "1abcdefghij" passes too. Exactly one toast is shown for
     * an empty or wrong number.
     */
    private boolean isValidPhone(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号码");
        } else if (mobile.length() != 11 || !mobile.startsWith("1")) {
            showToast("手机号码输入错误");
        } else {
            return true;
        }
        return false;
    }

    final void verifyCode() {
        String mobile = phoneInput.getText().toString().trim();
        // Unlike the phone number, the code is not trimmed.
        String code = codeInput.getText().toString();
        if (isValidPhone(mobile)) {
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码");
            } else {
                // The phone check comes first, so an empty code with a bad number shows only the
                // phone toast.
                showProgress();
                Map<String, Object> params = new HashMap<String, Object>();
                long timestamp = System.currentTimeMillis();
                params.put("mobile", mobile);
                params.put("code", code);
                params.put("timestamp", "" + timestamp);
                String sign = NumberFormatter.sign(params);
                params.put("sign", sign);
                ApiClient.getInstance().request(VerifyRequest.class)
                        .params(params).enqueue(new VerifyCallback(this));
            }
        }
    }

    final void proceed() {
        // The host must be a RegisterActivity, or the cast throws ClassCastException.
        RegisterActivity activity = (RegisterActivity) getActivity();
        activity.showPasswordStep();
    }

    public String getPhone() {
        return phoneInput.getText().toString().trim();
    }

    public String getCode() {
        return codeInput.getText().toString();
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    @Override
    public void onDestroy() {
        // Interrupts a running countdown when the fragment is destroyed.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        super.onDestroy();
    }
}
