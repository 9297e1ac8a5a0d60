/*
 * Two pages in a DisabledViewPager: step 1 holds the phone and code, step 2 calls register or
 * resetPassword with the password, and both post phone, code and password with request code 1. One
 * onResult serves both, storing the login from the reply and setting flags so other screens
 * reload. updateTitle follows every page change, since the title depends on the current page.
 */
package com.jaldafen.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jaldafen.app.R;
import com.jaldafen.app.adapter.CommonFragmentAdapter;
import com.jaldafen.app.fragment.BaseFragment;
import com.jaldafen.app.fragment.RegisterStep1Fragment;
import com.jaldafen.app.fragment.RegisterStep2Fragment;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.widget.DisabledViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Register ("register", the default) or reset the password ("findPwd"), from the String extra
 * "registerType": step 1 checks the phone's SMS code, step 2 takes the password. The user is
 * logged in after either succeeds.
 */
public class RegisterActivity extends BaseActivity {

    private DisabledViewPager pager;
    /**
     * Kept because the password request and onResult read the phone and code from it; step 2 is
     * not read after setup.
     */
    private RegisterStep1Fragment step1Fragment;
    private String registerType;
    /**
     * True when the guide opened this screen; checked in close.
     */
    private boolean fromGuide;
    private LoginPreferences userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        userSession = new LoginPreferences(this);

        // Any value other than "findPwd" acts as registration in the titles and the success
        // message.
        registerType = getIntent().getStringExtra("registerType");
        if (registerType == null) {
            registerType = "register";
        }
        fromGuide = getIntent().getBooleanExtra("fromGuide", false);

        // The fragments read their type while building their views, so it is set first.
        step1Fragment = new RegisterStep1Fragment();
        step1Fragment.setType(registerType);
        // Only step 1 is given the session.
        step1Fragment.setUserSession(userSession);
        RegisterStep2Fragment step2Fragment = new RegisterStep2Fragment();
        step2Fragment.setType(registerType);
        List<BaseFragment> pages = new ArrayList<>();
        pages.add(step1Fragment);
        pages.add(step2Fragment);

        pager = (DisabledViewPager) findViewById(R.id.register_viewpager);
        pager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), pages));
        // Page 0 is current here, so this sets the step 1 title.
        updateTitle();
    }

    /**
     * Moves to the password page once step 1 is done.
     */
    public void showNextStep() {
        pager.setCurrentItem(1);
        updateTitle();
    }

    public void register(String password) {
        submitPassword("app/userInfo/register", password);
    }

    public void resetPassword(String password) {
        submitPassword("app/userInfo/resetPassword", password);
    }

    /**
     * Shared by both paths, differing only in the path; the SMS code is sent again with the
     * password.
     */
    private void submitPassword(String path, String password) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", step1Fragment.getPhone());
        params.put("code", step1Fragment.getCode());
        params.put("password", password);
        ApiClient.request(path, params, 1, this);
    }

    @Override
    public void onResult(ApiResponse response, int requestCode) {
        if (response.isFailed()) {
            showToast(response.getMessage());
            return;
        }
        // The reply carries a login, as app/userInfo/login does.
        JSONObject result = response.getData().optJSONObject("result");
        JSONObject userInfo = result.optJSONObject("userInfo");
        JSONObject accountInfo = result.optJSONObject("tigerAccountInfo");
        String phone = step1Fragment.getPhone();
        userSession.setNickName(userInfo.optString("nickname"));
        userSession.setHasSetPayToken(userInfo.optBoolean("payPwdFlag"));
        userSession.setCheckedStatus(accountInfo.optInt("is_check"));
        userSession.setTrueAccount(accountInfo.optInt("is_true"));
        // Token, phone and expiry are saved after the profile fields, all from the same reply.
        userSession.saveLogin(result.optString("appToken"), phone, result.optLong("expiredIn"));

        PreferenceStore prefs = new PreferenceStore(this);
        prefs.setString("promptPhoneNum", phone);
        // These flags tell the watch-list, order list and history screens to reload now that a
        // user is logged in.
        prefs.setBoolean("refreshCollect", true);
        prefs.setBoolean("refreshOrderListOnResume", true);
        prefs.setBoolean("refreshHistoryOrderOnResume", true);

        // registerType "findPwd" gives "密码已重置"; anything else gives "注册成功".
        showToast("findPwd".equals(registerType) ? "密码已重置" : "注册成功");
        close();
    }

    @Override
    public void onBackPressed() {
        // Back on step 2 returns to step 1 instead of leaving.
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
            updateTitle();
        } else {
            close();
        }
    }

    private void close() {
        // The guide closed itself when it opened this screen, so the main screen comes next.
        if (fromGuide) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void updateTitle() {
        // Step 2 has one title for both types; the step 1 title depends on registerType.
        if (pager.getCurrentItem() == 1) {
            setTitle("设置密码");
        } else {
            setTitle("findPwd".equals(registerType) ? "找回密码" : "快速注册");
        }
    }
}
