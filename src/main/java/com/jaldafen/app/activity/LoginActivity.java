/*
 * Runs the login screen. onCreate raises a loginPageExist flag in PreferenceStore, which onDestroy
 * clears. initViews routes the register, forgotten-password, submit and eye buttons through one
 * shared click listener and pre-fills the phone number. submitLogin checks the input and sends a
 * request with bizType 1. The response comes back through onResult, which saves the token, phone,
 * expiry and account flags in LoginPreferences, raises refresh flags and finishes. onResume closes
 * the screen at once if a login token is already stored.
 */
package com.jaldafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldafen.app.R;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.helper.EditTextBinder;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.util.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * True means the next tap on the eye icon reveals the password; every tap flips it after
     * changing the input type.
     */
    private boolean isPasswordVisible = true;

    private PreferenceStore prefs;
    private LoginPreferences userSession;
    private View.OnClickListener loginClickListener;

    private EditText phoneEditText;
    private EditText passwordEditText;

    private ImageView eyeImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userSession = new LoginPreferences(this);
        prefs = new PreferenceStore(this);
        // This flag stays true for the activity's whole life until onDestroy writes false.
        prefs.setBoolean("loginPageExist", true);
        initViews();
    }

    private void initViews() {
        phoneEditText = (EditText) findViewById(R.id.login_phone_number);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        eyeImageView = (ImageView) findViewById(R.id.login_eye);

        // One listener serves all four views and picks the action from the clicked view's id; ids
        // not listed do nothing.
        loginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_register_btn: // 注册页面
                        openRegisterPage("register");
                        break;
                    case R.id.login_forget_pwd_btn: // 找回密码
                        openRegisterPage("findPwd");
                        break;
                    case R.id.login_submit: // 登录
                        submitLogin();
                        break;
                    case R.id.login_eye: // 切换密码是否可见
                        if (isPasswordVisible) { // 可见
                            // The visible-password variation shows plain characters; the else
                            // branch puts back the masked class-text password type.
                            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            eyeImageView.setImageResource(R.drawable.login_see);
                        } else {
                            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            eyeImageView.setImageResource(R.drawable.login_not_see);
                        }
                        // 光标定位到最后
                        int posLast = passwordEditText.getText().toString().length();
                        // posLast is the text length, so for a six-character password
                        // setSelection(6, 6) places a collapsed cursor after the last character.
                        passwordEditText.setSelection(posLast, posLast);
                        isPasswordVisible = !isPasswordVisible;
                        break;
                }
            }
        };

        findViewById(R.id.login_register_btn).setOnClickListener(loginClickListener);
        findViewById(R.id.login_forget_pwd_btn).setOnClickListener(loginClickListener);
        findViewById(R.id.login_submit).setOnClickListener(loginClickListener);
        eyeImageView.setOnClickListener(loginClickListener);

        EditTextBinder.bind(phoneEditText, findViewById(R.id.login_clear1), findViewById(R.id.login_line1));
        EditTextBinder.bind(passwordEditText, findViewById(R.id.login_clear2), findViewById(R.id.login_line2));

        // onResult stores this key after each successful login, so later visits start with that
        // phone filled in and the keyboard aimed at the password.
        final String promptPhoneNum = prefs.getString("promptPhoneNum");
        if (!TextUtils.isEmpty(promptPhoneNum)) {
            phoneEditText.setText(promptPhoneNum);
            passwordEditText.requestFocus();
            showKeyboard(passwordEditText);
        } else {
            showKeyboard(phoneEditText);
        }
    }

    private void showKeyboard(final EditText editText) {
        // Each call makes a new Timer, and showSoftInput runs on that Timer's thread 298 ms later
        // rather than at once.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 298);
    }

    @Override
    protected void onDestroy() {
        prefs.setBoolean("loginPageExist", false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果已经登录就退出当前页面
        if (!TextUtils.isEmpty(userSession.getLoginToken())) {
            finish();
        } else {
            // This runs after initViews and again on every return to the screen. A non-empty
            // session phone therefore replaces the promptPhoneNum text set in initViews.
            String phoneNumber = userSession.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneEditText.setText(phoneNumber);
                passwordEditText.requestFocus();
            }
        }
    }

    private void submitLogin() {
        String phone = phoneEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // The checks run in order, and only the first failure shows its toast. The phone check
        // tests just the leading digit: "13800000000" passes, "23800000000" is rejected, and
        // length is never checked.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        } else if (!phone.startsWith("1")) {
            showToast("手机号码有误");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else {
            showLoading();
            Map<String, String> params = new HashMap<>();
            params.put("mobile", phone);
            params.put("mobileSystemInfo", AppUtils.getDeviceId());
            params.put("password", password);
            // This activity is the callback, so the reply arrives in onResult; bizType 1 is passed
            // through but onResult does not read it.
            ApiClient.request("app/userInfo/login", params, 1, this);
        }
    }

    @Override
    public void onResult(ApiResponse apiResponse, int bizType) {
        super.onResult(apiResponse, bizType);
        if (apiResponse.isFailed()) { // 登录失败
            showToast(apiResponse.getMessage());
        } else { // 登录成功
            JSONObject resultObj = apiResponse.getData().optJSONObject("result");
            String appToken = resultObj.optString("appToken");
            long expiredIn = resultObj.optLong("expiredIn");

            JSONObject userInfoObj = resultObj.optJSONObject("userInfo");
            String nickName = userInfoObj.optString("nickname");
            // JSONObject.optString turns a JSON null into the text "null", so that text is mapped
            // to an empty nickname.
            nickName = "null".equals(nickName) ? "" : nickName;
            boolean hasPayToken = userInfoObj.optBoolean("payPwdFlag");
            userSession.setNickName(nickName);
            userSession.setHasSetPayToken(hasPayToken);

            // The phone saved here is read back from the input field at response time, not taken
            // from the request map.
            userSession.saveLogin(appToken, phoneEditText.getText().toString(), expiredIn);

            JSONObject tigerAccountInfoObj = resultObj.optJSONObject("tigerAccountInfo");
            // When tigerAccountInfo is missing, the checked and true-account values already held
            // by the session are left unchanged.
            if (tigerAccountInfoObj != null) {
                int isCheck = tigerAccountInfoObj.optInt("is_check");
                int isTrue = tigerAccountInfoObj.optInt("is_true");
                userSession.setCheckedStatus(isCheck);
                userSession.setTrueAccount(isTrue);
            }

            prefs.setString("promptPhoneNum", phoneEditText.getText().toString());

            // These three flags are only set true here; nothing in this class sets them back to
            // false.
            prefs.setBoolean("refreshCollect", true);
            prefs.setBoolean("refreshOrderListOnResume", true);
            prefs.setBoolean("refreshHistoryOrderOnResume", true);

            // Finishing triggers onDestroy, which resets loginPageExist to false.
            LoginActivity.this.finish();
        }
    }

    private void openRegisterPage(String redirect) {
        // redirect arrives as the registerType extra, either "register" or "findPwd" from the
        // click listener.
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("registerType", redirect);
        startActivity(intent);
    }
}
