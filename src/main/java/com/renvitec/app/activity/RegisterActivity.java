/*
 * Runs a two-page registration or password-reset flow in a pager. Page 0 is the step-one fragment
 * holding phone and code, and page 1 is the password step. registerType from the intent is passed
 * to both fragments and picks the page-0 title. registerUser and resetPassword read phone and code
 * from step one, add a timestamp, sign the map and queue the request. Back navigation returns from
 * page 1 to page 0 before leaving.
 */
package com.renvitec.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.renvitec.app.R;
import com.renvitec.app.adapter.Touzi51FragmentAdapter;
import com.renvitec.app.fragment.BaseFragment;
import com.renvitec.app.fragment.RegisterStep1Fragment;
import com.renvitec.app.fragment.RegisterStep2Fragment;
import com.renvitec.app.util.ApiClient;
import com.renvitec.app.util.AppInfo;
import com.renvitec.app.util.NumberFormatter;
import com.renvitec.app.util.UserSession;
import com.jaldafen.app.widget.DisabledViewPager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private DisabledViewPager pager;

    private RegisterStep1Fragment step1Fragment;
    private RegisterStep2Fragment step2Fragment;

    private int registerType;

    private AppInfo flagStore;
    UserSession userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_renvitec);
        flagStore = new AppInfo(this);
        userSession = new UserSession(this);
        initViews();
        MobclickAgent.onEvent(this, "android_open_register");
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);

        // Defaults to 1, the register flow. updateTitle treats any other value as password
        // recovery.
        registerType = getIntent().getIntExtra("registerType", 1);

        List<BaseFragment> fragments = new ArrayList<BaseFragment>();
        step1Fragment = new RegisterStep1Fragment();
        step1Fragment.setPurpose(registerType);
        step1Fragment.setUserSession(userSession);
        step2Fragment = new RegisterStep2Fragment();
        step2Fragment.setMode(registerType);
        fragments.add(step1Fragment);
        fragments.add(step2Fragment);

        Touzi51FragmentAdapter adapter = new Touzi51FragmentAdapter(getSupportFragmentManager(), fragments);
        pager = (DisabledViewPager) findViewById(R.id.pager);
        // Pages change only through the setCurrentItem calls in this class.
        pager.setAdapter(adapter);

        updateTitle();
    }

    /**
     * Moves to the password page and updates the title to match.
     */
    public void showPasswordStep() {
        pager.setCurrentItem(1);
        updateTitle();
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
            updateTitle();
        } else {
            super.onBackPressed();
        }
    }

    public void registerUser(String password) {
        showLoading();

        String phone = step1Fragment.getPhone();
        String code = step1Fragment.getCode();
        Map<String, String> params = new HashMap<String, String>();
        // The timestamp is put in before signing so the signature covers it. The sign itself is
        // added last, so it is not part of its own input.
        long time = System.currentTimeMillis();
        params.put("mobile", phone);
        params.put("timestamp", "" + time);
        params.put("password", password);
        params.put("code", code);
        // For example, channel "store" gives "android_store". Only registration sends this field;
        // resetPassword does not.
        params.put("platform", "android_" + AnalyticsConfig.getChannel(this));
        String sign = NumberFormatter.sign(params);
        params.put("sign", sign);
        ApiClient.getInstance().request(RegisterRequest.class).params(params).enqueue(new RegisterCallback(this, phone));
    }

    public void sendVerifyCode() {
        // Uses the mobile number and token stored in the session, not the phone typed in step one.
        // The JSON object is sent as the single "p" field.
        String mobile = userSession.getMobile();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", userSession.getToken());
        JSONObject pJson = new JSONObject();
        try {
            pJson.put("mid", "088");
            pJson.put("mobile", mobile);
        } catch (JSONException e) {
            // If JSON building fails, "p" is still sent with whatever fields were put before the
            // error.
            e.printStackTrace();
        }
        params.put("p", pJson.toString());
        params.put("timestamp", "" + System.currentTimeMillis());
        String sign = NumberFormatter.sign(params);
        params.put("sign", sign);
        ApiClient.getInstance().request(SendCodeRequest.class).params(params).enqueue(new SendCodeCallback(this));
    }

    public void resetPassword(String password) {
        showLoading();

        String phone = step1Fragment.getPhone();
        String code = step1Fragment.getCode();
        Map<String, String> params = new HashMap<String, String>();
        long time = System.currentTimeMillis();
        params.put("mobile", phone);
        params.put("timestamp", "" + time);
        params.put("password", password);
        params.put("code", code);
        String sign = NumberFormatter.sign(params);
        params.put("sign", sign);
        ApiClient.getInstance().request(ResetPasswordRequest.class).params(params).enqueue(new ResetPasswordCallback(this, phone));
    }

    /**
     * Page 1 is always titled 设置密码 whatever the type. Page 0 depends on registerType.
     */
    private void updateTitle() {
        if (pager.getCurrentItem() == 0) {
            if (registerType == 1) {
                setTitle("快速注册");
            } else {
                setTitle("找回密码");
            }
        } else {
            setTitle("设置密码");
        }
    }

    /**
     * Returns false after stepping back from the password page itself, and true on page 0.
     */
    @Override
    protected boolean handleBackStep() {
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
            updateTitle();
            return false;
        } else {
            return true;
        }
    }
}
