/*
 * Hosts the app's four-tab home screen and routes users to login, account-opening, web and update
 * screens from deep links, pushes and server prompts. Tabs are built from the bottom bar's
 * children and their fragments are created lazily and then shown or hidden in one transaction per
 * switch. Network replies all return to onResponse, keyed by a numeric task id. Ids 1 to 3 update
 * login or account state and forward results to the tab fragments, while ids 4 and 5 store symbol
 * and trade-time data on background threads. A receiver registered in onCreate opens the installer
 * when the update download started by startDownload finishes.
 */
package com.jaldafen.app.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.entity.HomeJumpItem;
import com.jaldafen.app.entity.TradeTimeEntity;
import com.jaldafen.app.fragment.Tab1Fragment;
import com.jaldafen.app.fragment.Tab2Fragment;
import com.jaldafen.app.fragment.Tab3Fragment;
import com.jaldafen.app.fragment.Tab4Fragment;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.helper.SymbolInfoEntity;
import com.jaldafen.app.network.ApiClient;
import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.network.ResponseCallback;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.util.ImageLoader;
import com.jaldafen.app.util.Md5Util;
import com.jaldafen.app.util.Toaster;
import com.jaldafen.app.widget.CommonDialog;
import com.jaldafen.app.widget.VersionUpdateDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every ApiClient reply through onResponse, where the task id passed at request time
 * picks the handler: 1 account info, 2 and 3 asset queries, 4 symbols, 5 trade times.
 */
public class MainActivity extends AppCompatActivity implements ResponseCallback
{
    /**
     * Indexed by tab position, so entry i must match the i-th child of the bottom bar; switchTab
     * uses these arrays to swap icons.
     */
    private static final int[] tabNormalIcons = {
            R.drawable.tab1_normal,
            R.drawable.tab2_normal,
            R.drawable.tab3_normal,
            R.drawable.tab4_normal
    };

    private static final int[] tabSelectedIcons = {
            R.drawable.tab1_selected,
            R.drawable.tab2_selected,
            R.drawable.tab3_selected,
            R.drawable.tab4_selected
    };

    /**
     * Class names that switchTab instantiates by reflection the first time each tab is shown; the
     * order must match the bottom bar children.
     */
    private static final String[] tabFragmentNames = {
            Tab1Fragment.class.getCanonicalName(),
            Tab2Fragment.class.getCanonicalName(),
            Tab3Fragment.class.getCanonicalName(),
            Tab4Fragment.class.getCanonicalName(),
    };

    private LoginPreferences userSession;
    private PreferenceStore prefs;

    /**
     * Per-tab bundle of views and the lazily created fragment; fragment stays null until the tab
     * is first shown, so callers null-check it before use.
     */
    class TabHolder {
        ImageView icon;
        TextView label;
        ViewGroup container;
        String fragmentClassName;
        Fragment fragment;
    }

    private final List<TabHolder> tabs = new ArrayList<>();
    private LinearLayout bottomBar;
    private View tab4RedDot;
    private int normalTextColor;
    private int selectedTextColor;
    private View.OnClickListener tabClickListener;
    /**
     * Starts at -1 so the first switchTab(0) is not skipped by the same-tab check.
     */
    private int currentTab = -1;

    private View adLayout;
    private ImageView adImage;
    private View adCloseButton;

    /**
     * Created once by showLoginError and reused on later calls, so its dismiss handler is attached
     * only once.
     */
    private CommonDialog loginDialog;
    private View.OnClickListener loginDialogClickListener;

    private DownloadManager downloadManager;
    /**
     * Id of the update download started by startDownload; DownloadReceiver ignores completions
     * with any other id.
     */
    private long downloadId;

    private DownloadReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userSession = new LoginPreferences(this);
        prefs = new PreferenceStore(this);

        adLayout = findViewById(R.id.ad_layout);
        adCloseButton = findViewById(R.id.ad_close);
        adImage = (ImageView) findViewById(R.id.ad_image);

        downloadReceiver = new DownloadReceiver();
        // Registered before any download can start, so the completion broadcast for the update
        // package is always caught.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        AppUtils.setTransparentStatusBar(this);

        requestTradeTimes();
        // initTabs fills the tabs list, which switchTab(0) and handleIntent both depend on, so
        // these calls must stay in this order.
        initTabs();
        switchTab(0);
        requestSymbols();
        handleIntent(getIntent());

        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Server response codes: the first means the session expired, the second that the account
     * logged in on another device.
     */
    public static final int ERR_LOGIN_INVALID = 1000000;
    public static final int ERR_LOGIN_OTHER_DEVICE = 1000006;

    /**
     * Shows the shared login dialog with a confirm button that opens LoginActivity. If the code
     * matches neither constant, the message from the previous call is kept, or none on the first
     * call.
     */
    public void showLoginError(int errorCode) {
        if (loginDialog == null) {
            loginDialog = new CommonDialog(this);
            loginDialogClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            };

            loginDialog.setCancel(null, "知道了");
            // On dismissal, moves off tabs 1 and 2 because they need a login, clears the stored
            // session and refreshes tab 4 if it has been created.
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (currentTab == 1 || currentTab == 2) {
                        switchTab(0);
                    }
                    userSession.clearLogin();
                    Tab4Fragment tab4Fragment = (Tab4Fragment) tabs.get(3).fragment;
                    if (tab4Fragment != null) {
                        tab4Fragment.refreshUi();
                    }
                }
            });
        }

        // The button label and the message both depend on the code, so they are reset on every
        // call even though the dialog is reused.
        loginDialog.setConfirm(loginDialogClickListener, errorCode == ERR_LOGIN_INVALID ? "去登录" : "重新登录");
        if (errorCode == ERR_LOGIN_INVALID) {
            loginDialog.setMessage("登录信息已过期，请重新登录。");
        } else if (errorCode == ERR_LOGIN_OTHER_DEVICE) {
            loginDialog.setMessage("您的账号已在其它设备登录，是否要重新登录？");
        }

        loginDialog.show();
    }

    private void requestTradeTimes() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "symbol_trade_time");
        // Task id 5; onResponse parses the reply into trade-time rows.
        ApiClient.request("api/third/symbol/trade_time", params, 5, this);
    }

    private void requestSymbols() {
        Map<String, String> params = new HashMap<>();
        params.put("detail", "1");
        // Task id 4; onResponse stores the symbol list.
        ApiClient.request("api/third/symbols", params, 4, this);
    }

    /**
     * Builds one TabHolder per bottom-bar child, so the child count must not exceed the four
     * entries of tabFragmentNames and the icon arrays.
     */
    private void initTabs() {
        normalTextColor = getResources().getColor(R.color.tab_normal);
        selectedTextColor = getResources().getColor(R.color.tab_seleted);

        bottomBar = (LinearLayout) findViewById(R.id.main_bottom);
        tab4RedDot = findViewById(R.id.main_tab4_dot);

        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag set below is the child's index, stored as an Integer and read back
                // through its string form.
                int tab = Integer.parseInt(view.getTag().toString());
                switchTab(tab);
            }
        };

        int childCount = bottomBar.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            ViewGroup child = (ViewGroup) bottomBar.getChildAt(i);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppUtils.setSelectableBackground(child);
            }

            TabHolder tabHolder = new TabHolder();
            tabHolder.fragmentClassName = tabFragmentNames[i];
            tabHolder.container = child;
            // Every child except the last holds the icon at index 0 and the label at index 1; the
            // last child has a nested layout with a red dot, so its views are found by id.
            if (i < childCount - 1) {
                tabHolder.icon = (ImageView) child.getChildAt(0);
                tabHolder.label = (TextView) child.getChildAt(1);
            } else {
                tabHolder.icon = (ImageView) child.findViewById(R.id.main_tab4_iv);
                tabHolder.label = (TextView) child.findViewById(R.id.main_tab4_tv);
            }

            child.setTag(i);
            child.setOnClickListener(tabClickListener);

            tabs.add(tabHolder);
        }
    }

    /**
     * Makes a tab visible, but tabs 1 and 2 are gated: without a login the user is sent to
     * LoginActivity and currentTab stays unchanged.
     */
    public void switchTab(int tab) {
        if (currentTab == tab) return;

        // Tab 2 also needs an approved trading account and a pay token. Unchecked or rejected
        // accounts go to OpenAccountActivity, a pending review shows a dialog and re-queries the
        // account, and a missing token leads to setting or refreshing one.
        if (tab == 1 || tab == 2) {
            if (!userSession.isLoggedIn()) {
                Toaster.getInstance().show("还没登录呢");
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                return;
            } else {
                if (tab == 2) {
                    if (userSession.isUnchecked()) {
                        Intent intent = new Intent(MainActivity.this, OpenAccountActivity.class);
                        startActivity(intent);
                        return;
                    }
                    if (userSession.isChecking()) {
                        CommonDialog dialog = new CommonDialog(this);
                        dialog.setMessage("交易账户正在审核中...");
                        dialog.setConfirm(null, "我知道了");
                        dialog.setCancelHidden(true);
                        dialog.show();
                        requestAccountInfo();
                        return;
                    }
                    if (userSession.isRejected()) {
                        Toaster.getInstance().show("资料审核失败，请重新注册");
                        Intent intent = new Intent(MainActivity.this, OpenAccountActivity.class);
                        startActivity(intent);
                        return;
                    }

                    // An empty token with hasSetPayToken false means no trade password exists yet,
                    // so it must be set; if one was set earlier, it only needs refreshing.
                    if (TextUtils.isEmpty(userSession.getPayToken())) {
                        if (!userSession.hasSetPayToken()) {
                            startActivity(new Intent(this, SetPayTokenActivity.class));
                            Toaster.getInstance().show("请先设置交易密码");
                            return;
                        } else {
                            startActivity(new Intent(this, RefreshPayTokenActivity.class));
                            return;
                        }
                    }
                }
            }
        }

        // Set only after all gates pass, so a blocked switch leaves the previous tab selected.
        currentTab = tab;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Hides every created fragment, the new one included, and recolours all tabs; the new tab
        // is shown again below in the same transaction.
        for (int i = 0, size = tabs.size(); i < size; ++i) {
            TabHolder holder = tabs.get(i);
            if (holder.fragment != null) {
                ft.hide(holder.fragment);
            }

            if (i == tab) {
                holder.icon.setImageResource(tabSelectedIcons[i]);
                holder.label.setTextColor(selectedTextColor);
            } else {
                holder.icon.setImageResource(tabNormalIcons[i]);
                holder.label.setTextColor(normalTextColor);
            }
        }

        TabHolder newTab = tabs.get(tab);
        if (newTab.fragment == null) {
            try {
                // Needs a public no-arg constructor. On a reflection failure the exception is only
                // printed, the fragment stays null and the transaction commits without it.
                newTab.fragment = (Fragment) Class.forName(newTab.fragmentClassName).newInstance();
                ft.add(R.id.main_content, newTab.fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ft.show(newTab.fragment);
        }
        // Lets the switch commit even after the activity's state has been saved, for example when
        // triggered from a dialog callback.
        ft.commitAllowingStateLoss();
    }

    /**
     * Task id 1; onResponse updates check status, true-account flag and pay-token flag, then
     * refreshes tabs 3 and 4.
     */
    public void requestAccountInfo() {
        ApiClient.request("api/third/centre/info", new HashMap<String, String>(), 1, this);
    }

    /**
     * On each resume an expired token triggers the login dialog; otherwise an unchecked or
     * non-true account is re-queried, and checked accounts also refresh their assets.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        if (userSession.isLoggedIn()) {
            if (userSession.isTokenExpired()) {
                showLoginError(ERR_LOGIN_INVALID);
            } else {
                if (!userSession.isChecked()) {
                    requestAccountInfo();
                } else {
                    if (!userSession.isTrueAccount()) {
                        requestAccountInfo();
                    }

                    requestAssetInfo();
                }
            }
        } else {
            // A logged-out user left on a login-only tab gets the expired-login dialog, whose
            // dismissal moves back to tab 0.
            if (currentTab == 1 || currentTab == 2) {
                showLoginError(ERR_LOGIN_INVALID);
            }
        }

        // One-shot flags in PreferenceStore let other screens ask for a tab on return; each is
        // cleared after use so it fires once.
        if (prefs.getBoolean("gotoTab2Fragment", false)) {
            switchTab(1);
            prefs.setBoolean("gotoTab2Fragment", false);
        }

        // selectTab(0) runs only if the fragment already exists; a newly created one uses its own
        // default.
        if (prefs.getBoolean("gotoTab3Fragment", false)) {
            if (tabs.get(2).fragment != null) {
                ((Tab3Fragment) tabs.get(2).fragment).selectTab(0);
            }
            switchTab(2);
            prefs.setBoolean("gotoTab3Fragment", false);
        }
    }

    /**
     * Task id 2 with type 2; skipped when logged out, and the reply is forwarded to tabs 3 and 4.
     */
    public void requestAssetInfo() {
        if (userSession.isLoggedIn()) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "2");
            ApiClient.request("api/third/v2/centre/asset", params, 2, this);
        }
    }

    /**
     * Task id 3 with type 4; unlike requestAssetInfo it does not check the login state first.
     */
    public void requestAssetDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        ApiClient.request("api/third/v2/centre/asset", params, 3, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved
    }

    /**
     * Time of the last back press that showed the exit hint, in epoch milliseconds.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // An open guide overlay takes the first back press; its seen-flag is not set here, so it
        // can show again on a later home jump.
        if (adLayout.getVisibility() == View.VISIBLE) {
            adLayout.setVisibility(View.GONE);
            return;
        }

        long now = System.currentTimeMillis();
        // A second press within 1200 ms exits the process. For example, presses at t=0 and t=900
        // exit, while t=0 and t=1500 show the hint again and restart the window.
        if (now - lastBackPressTime < 1200) {
            System.exit(0);
            super.onBackPressed();
        } else {
            Toaster.getInstance().show("再按一次退出");
            lastBackPressTime = now;
        }
    }

    /**
     * Acts on one server-provided home item and returns true only if it showed something: an
     * update dialog, a one-time notice dialog or a guide overlay.
     */
    public boolean handleHomeJump(final HomeJumpItem item) {
        boolean shouldShow = false;
        final String type = item.getType();
        if ("upgrade".equals(type)) {
            // An update prompt appears only when the server version is newer, and isForce is
            // passed on to the dialog.
            if (isUpdateAvailable(item.getLastVersion())) {
                final String downloadUrl = item.getDownloadUrl();
                String content = item.getContent();
                String title = item.getTitle();
                final boolean isForce = item.isForce();
                shouldShow = true;
                VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(this);
                versionUpdateDialog.setUpdateInfo(item.getLastVersion(), downloadUrl, content, title, isForce);
                versionUpdateDialog.setExtraClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startDownload(downloadUrl, item.getLastVersion());
                    }
                });
                versionUpdateDialog.show();

                // Saves the offered update details so other screens can read them back from the
                // same keys.
                prefs.setString("update_lastVersion", item.getLastVersion());
                prefs.setString("update_downloadUrl", downloadUrl);
                prefs.setString("update_content", content);
                prefs.setString("update_title", title);
            } else {
                shouldShow = false;
            }
        } else if ("notice".equals(type)) {
            // The key hashes title, id and link, so each distinct notice shows at most once;
            // changing any of the three makes it show again.
            String key = Md5Util.md5(item.getTitle() + item.getId() + item.getLinkUrl());
            if (prefs.getBoolean(key, false)) {
                shouldShow = false;
            } else {
                // The seen-flag is written when the dialog opens, not when it is dismissed.
                if (item.isShow()) {
                    shouldShow = true;
                    prefs.setBoolean(key, true);
                    CommonDialog commonDialog = new CommonDialog(this);
                    commonDialog.setMessage(item.getContent());
                    commonDialog.setTitle(item.getTitle());
                    commonDialog.setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String linkUrl = item.getLinkUrl();
                            // Links with the app's own scheme prefix go to handleDeepLink; any
                            // other link opens in WebViewActivity with the notice title.
                            if (linkUrl.startsWith("jaldafen")) {
                                handleDeepLink(Uri.parse(linkUrl));
                            } else {
                                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                intent.putExtra("webActivityUrl", linkUrl);
                                intent.putExtra("webActivityTitle", item.getTitle());
                                startActivity(intent);
                            }
                        }
                    }, "了解更多");
                    commonDialog.setCancelText("知道了");
                    commonDialog.show();
                } else {
                    shouldShow = false;
                }
            }
        } else if ("loginGuide".equals(type) || "notLoginGuide".equals(type)) {
            // loginGuide items show only to logged-in users and notLoginGuide items only to
            // logged-out ones; any other type leaves shouldShow false.
            if (("loginGuide".equals(type) && userSession.isLoggedIn())
                    || ("notLoginGuide".equals(type) && !userSession.isLoggedIn())) {
                final String id = item.getId();
                final String imageUrl = item.getImageUrl();
                final String linkUrl = item.getLinkUrl();

                // The seen-flag for a guide is set only when the user taps the image, the close
                // button or the backdrop, so an ignored guide reappears on the next call.
                final String key = Md5Util.md5(imageUrl + linkUrl + id + type);
                if (prefs.getBoolean(key, false)) {
                    shouldShow = false;
                } else {
                    shouldShow = true;
                    adLayout.setVisibility(View.VISIBLE);
                    ImageLoader.load(imageUrl, adImage);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                            intent.putExtra("webActivityUrl", linkUrl);
                            startActivity(intent);
                            adLayout.setVisibility(View.GONE);
                            prefs.setBoolean(key, true);
                        }
                    });

                    adCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adLayout.setVisibility(View.GONE);
                            prefs.setBoolean(key, true);
                        }
                    });

                    adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adLayout.setVisibility(View.GONE);
                            prefs.setBoolean(key, true);
                        }
                    });
                }
            }
        }

        return shouldShow;
    }

    /**
     * Compares dotted versions part by part as integers, so for example "1.10" is newer than
     * "1.9". A non-numeric part throws NumberFormatException, which is not caught here.
     */
    private boolean isUpdateAvailable(String lastVersion) {
        String[] current = AppUtils.getAppVersionName().split("\\.");
        String[] last = lastVersion.split("\\.");
        // For current "1.2.3" against "1.3", index 1 gives 2 < 3 and returns true; for "2.0"
        // against "1.9" the first part returns false.
        for (int i = 0, len = Math.min(current.length, last.length); i < len; ++i) {
            String curPart = current[i];
            String lastPart = last[i];
            if (Integer.parseInt(curPart) < Integer.parseInt(lastPart)) {
                return true;
            } else if (Integer.parseInt(curPart) > Integer.parseInt(lastPart)) {
                return false;
            }
        }

        // All shared parts are equal, so only a longer server version counts as newer: "1.2"
        // against "1.2.1" is true, but "1.2.0" against "1.2" is false.
        return last.length > current.length;
    }

    @Override
    public void onResponse(ApiResponse response, int taskId) {
        // Code 1000004 from the account query resets the check status to 0. Expired logins show
        // the dialog, and a success copies is_check, is_true and payPwdFlag into the session. Tab
        // 4 is refreshed on every outcome.
        if (taskId == 1) {
            // 检查交易账号
            if (response.getCode() == 1000004) {
                userSession.setCheckedStatus(0);
            } else if (response.getCode() == ERR_LOGIN_INVALID) {
                showLoginError(ERR_LOGIN_INVALID);
            } else if (!response.isFailed()) {
                JSONObject json = response.getData();
                JSONObject data = json.optJSONObject("data");
                JSONObject tigerAccountInfo = data.optJSONObject("tigerAccountInfo");
                if (tigerAccountInfo != null) {
                    tigerAccountInfo.optBoolean("is_master");
                    tigerAccountInfo.optInt("copy_count");
                    tigerAccountInfo.optDouble("wallet_balance");

                    int isCheck = tigerAccountInfo.optInt("is_check");
                    int isTrue = tigerAccountInfo.optInt("is_true");

                    userSession.setTrueAccount(isTrue);
                    userSession.setCheckedStatus(isCheck);

                }

                JSONObject userInfo = data.optJSONObject("userInfo");
                if (userInfo != null) {
                    boolean payPwdFlag = userInfo.optBoolean("payPwdFlag", false);
                    userSession.setHasSetPayToken(payPwdFlag);
                }

                // Subscriptions in tab 3 are refreshed only for true accounts, and only if that
                // tab has been created.
                if (userSession.isTrueAccount()) {
                    Tab3Fragment tab3 = (Tab3Fragment) tabs.get(2).fragment;
                    if (tab3 != null) {
                        tab3.refreshSubs();
                    }
                }
            }

            Tab4Fragment tab4 = (Tab4Fragment) tabs.get(3).fragment;
            if (tab4 != null) {
                tab4.refreshUi();
            }
        } else if (taskId == 2) {
            // Both login error codes open the dialog, but the response is still forwarded to the
            // fragments afterwards so they can show their own error state.
            if (response.isFailed()) {
                if (response.getCode() == ERR_LOGIN_INVALID || response.getCode() == ERR_LOGIN_OTHER_DEVICE) {
                    showLoginError(response.getCode());
                }
            }

            Tab3Fragment tab3 = (Tab3Fragment) tabs.get(2).fragment;
            if (tab3 != null) {
                tab3.dispatchResponse(response, 2);
            }
            Tab4Fragment tab4 = (Tab4Fragment) tabs.get(3).fragment;
            if (tab4 != null) {
                tab4.onResponse(response, 2);
            }
        } else if (taskId == 3) {
            Tab3Fragment tab3 = (Tab3Fragment) tabs.get(2).fragment;
            if (tab3 != null) {
                tab3.dispatchResponse(response, 3);
            }
            Tab4Fragment tab4 = (Tab4Fragment) tabs.get(3).fragment;
            if (tab4 != null) {
                tab4.onResponse(response, 3);
            }
        } else if (taskId == 4) {
            // Symbol parsing and the database write run off the main thread; a JSONException
            // aborts the whole batch, so nothing is saved.
            if (!response.isFailed()) {
                final JSONObject data = response.getData();
                new Thread() {
                    public void run() {
                        try {
                            JSONArray ja = data.optJSONArray("data");
                            if (ja != null) {
                                int len = ja.length();
                                List<SymbolInfoEntity> symbols = new ArrayList<>();
                                for (int i = 0; i < len; ++i) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    SymbolInfoEntity symbol = new SymbolInfoEntity(jo);
                                    symbols.add(symbol);
                                }

                                // A list of five or fewer symbols is not saved, which keeps an
                                // empty or truncated reply from overwriting the stored symbols.
                                if (symbols.size() > 5) {
                                    new SymbolDatabaseHelper(MainActivity.this).saveSymbols(symbols);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } else if (taskId == 5) {
            if (!response.isFailed()) {
                JSONObject json = response.getData();
                final JSONObject data = json.optJSONObject("data");

                new Thread() {
                    public void run() {
                        try {
                            List<TradeTimeEntity> tradeTimes = new ArrayList<>();
                            // Each key of the data object is a symbol whose value is an array of
                            // trading times, giving one TradeTimeEntity per symbol.
                            Iterator<?> it = data.keys();
                            while (it.hasNext()) {
                                String symbol = it.next().toString();
                                JSONArray times = data.getJSONArray(symbol);
                                TradeTimeEntity tradeTime = new TradeTimeEntity(symbol, times);
                                tradeTimes.add(tradeTime);
                            }
                            // An empty object saves nothing, so earlier stored times are kept.
                            if (tradeTimes.size() > 0) {
                                new SymbolDatabaseHelper(MainActivity.this).saveTradeTimes(tradeTimes);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Takes the deep link from the intent data, or else from the "url" field of a JSON "pushExtra"
     * extra. Web addresses open directly in WebViewActivity, and any other value is parsed as a
     * URI for handleDeepLink.
     */
    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            try {
                String pushExtra = intent.getStringExtra("pushExtra");
                if (!TextUtils.isEmpty(pushExtra)) {
                    String url = new JSONObject(pushExtra).optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http") && !url.startsWith("Http") && !url.startsWith("HTTP")) {
                            data = Uri.parse(url);
                        } else {
                            Intent webIntent = new Intent(MainActivity.this, WebViewActivity.class);
                            webIntent.putExtra("webActivityUrl", url);
                            startActivity(webIntent);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (data != null) {
            handleDeepLink(data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * Reacts only to download-complete broadcasts. On a matching id it marks the download done and
     * reads the MIME type and local path from DownloadManager, then starts the package installer.
     */
    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Unrelated downloads are ignored, and downloadStatus is set to complete only
                    // for a match, which lets startDownload begin another download.
                    if (id == downloadId) {
                        downloadStatus = DOWNLOAD_COMPLETE;
                        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                        Cursor cursor = downloadManager.query(query);
                        if (cursor != null && cursor.moveToFirst()) {
                            String mediaType = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
                            String affectedFilePath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));

                            Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            installIntent.setDataAndType(Uri.parse("file://" + affectedFilePath), mediaType);
                            startActivity(installIntent);
                            cursor.close();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * States of the single update download: idle at first, running after enqueue, and complete
     * once the receiver sees its id.
     */
    private static final int DOWNLOAD_IDLE = 1;
    private static final int DOWNLOAD_RUNNING = 2;
    private static final int DOWNLOAD_COMPLETE = 3;

    private int downloadStatus = DOWNLOAD_IDLE;

    /**
     * Queues at most one update download at a time. A repeat tap while running only shows a toast,
     * but a completed download can be started again.
     */
    public void startDownload(String url, String remoteVersion) {
        if (downloadStatus == DOWNLOAD_RUNNING) {
            Toaster.getInstance().show("正在下载中");
        } else {
            downloadStatus = DOWNLOAD_RUNNING;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saved as "apk" in the app's external Downloads folder, with a notification that
            // stays after completion.
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "apk");
            request.setTitle(DolphinApplication.getInstance().getAppName() + "V" + remoteVersion + ".apk");
            request.setDescription("正在下载中..");
            request.setMimeType("application/vnd.android.package-archive");

            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // The returned id is what DownloadReceiver compares against.
            downloadId = downloadManager.enqueue(request);
            Toaster.getInstance().show("已添加至下载队列");
        }
    }

    /**
     * Shows or hides the unread marker on the tab 4 icon and forwards the state to tabs 1 and 4.
     * INVISIBLE keeps the dot's space in the layout, so the bar does not shift.
     */
    public void setRedDotVisible(boolean visible) {
        tab4RedDot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        Tab1Fragment tab1 = (Tab1Fragment) tabs.get(0).fragment;
        // Tab 1 is dereferenced without a null check; it is created by switchTab(0) in onCreate.
        tab1.setUnreadVisible(visible);
        Tab4Fragment tab4 = (Tab4Fragment) tabs.get(3).fragment;
        if (tab4 != null) {
            tab4.setMessageUnreadVisible(visible);
        }
    }

    /**
     * A "url" query parameter starting with http wins and opens in WebViewActivity. Otherwise
     * "page" selects the target: an http page, the self-selected quote tab (which needs a login),
     * recharge, master list, coupons or account opening.
     */
    public void handleDeepLink(Uri uri) {
        String webUrl = uri.getQueryParameter("url");
        if (!TextUtils.isEmpty(webUrl) && webUrl.startsWith("http")) {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("webActivityUrl", webUrl);
            startActivity(intent);
            return;
        }

        uri.getQueryParameter("from");
        String page = uri.getQueryParameter("page");
        if (!TextUtils.isEmpty(page) && page.startsWith("http")) {
            Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
            intent.putExtra("webActivityUrl", page);
            startActivity(intent);
        } else if ("selfOptionalQuoteList".equals(page)) {
            if (!userSession.isLoggedIn()) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                switchTab(1);
            }
        } else if ("recharge".equals(page)) {
            // checkAccountStatus returns true when it has already redirected or blocked the user,
            // so the target screen opens only on false.
            if (!checkAccountStatus()) {
                Intent intent = new Intent(MainActivity.this, ChargeDepositActivity.class);
                intent.putExtra("extraPage", 0);
                startActivity(intent);
            }
        } else if ("masterList".equals(page)) {
            Intent intent = new Intent(MainActivity.this, MasterListActivity.class);
            startActivity(intent);
        } else if ("couponList".equals(page)) {
            if (!checkAccountStatus()) {
                Intent intent = new Intent(MainActivity.this, CouponListActivity.class);
                startActivity(intent);
            }
        } else if ("openAccount".equals(page)) {
            // Called only for its redirects; for a fully approved account it returns false and
            // nothing opens.
            checkAccountStatus();
        }
    }

    /**
     * Returns true after sending the user to login or account opening, or after showing the
     * review-pending dialog and re-querying the account. Returns false only for a logged-in
     * account that is neither unchecked, in review nor rejected.
     */
    private boolean checkAccountStatus() {
        if (!userSession.isLoggedIn()) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            return true;
        } else {
            if (userSession.isUnchecked()) {
                Intent intent = new Intent(MainActivity.this, OpenAccountActivity.class);
                startActivity(intent);
                Toaster.getInstance().show("请先开户");
                return true;
            }
            if (userSession.isChecking()) {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setMessage("交易账户正在审核中...");
                dialog.setConfirm(null, "我知道了");
                dialog.setCancelHidden(true);
                dialog.show();
                requestAccountInfo();
                return true;
            }
            if (userSession.isRejected()) {
                Toaster.getInstance().show("资料审核失败，请重新开户");
                Intent intent = new Intent(MainActivity.this, OpenAccountActivity.class);
                startActivity(intent);
                return true;
            }

            return false;
        }
    }

}
