/*
 * Shows four tab fragments above a bottom tab bar, plus a promotion overlay, a back-twice-to-exit
 * rule, a see-through status bar and an APK download. Each tab's fragment is built by reflection
 * from its class name the first time the tab is picked. After that, selectTab hides every built
 * fragment and shows or adds the chosen one in a single transaction. The AppInfo store is shared
 * state: onCreate sets an entry flag and onDestroy clears it, promotions record a per-promo hash
 * key there, and onResume reads one-shot flags from it to jump to a page of tab 0. The
 * download-complete receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.renvitec.app.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.fragment.Tab1Fragment;
import com.renvitec.app.fragment.Tab2Fragment;
import com.renvitec.app.fragment.Tab3Fragment;
import com.renvitec.app.fragment.Tab4Fragment;
import com.renvitec.app.util.AppInfo;
import com.jaldafen.app.util.Md5Util;
import com.jaldafen.app.util.Toaster;
import com.renvitec.app.util.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Indexed by tab position. setupTabs reads it by child index of tabContainer, so its order and
     * count must match the tab views in the layout.
     */
    private static final String[] tabFragmentNames = {Tab1Fragment.class.getCanonicalName(),
        Tab2Fragment.class.getCanonicalName(), Tab3Fragment.class.getCanonicalName(),
        Tab4Fragment.class.getCanonicalName(),};

    /**
     * Parallel to normalIcons and tabFragmentNames. selectTab picks from one array or the other by
     * the same index.
     */
    private static final int[] selectedIcons = {R.drawable.tab1_selected, R.drawable.tab2_selected,
            R.drawable.tab3_selected, R.drawable.tab4_selected};

    private static final int[] normalIcons =
            {R.drawable.tab1_normal, R.drawable.tab2_normal, R.drawable.tab3_normal, R.drawable.tab4_normal};

    private int selectedColor;

    private int unselectedColor;

    private LinearLayout tabContainer;

    private final List<TabHolder> tabs = new ArrayList<TabHolder>();

    /**
     * Starts at -1, so the first selectTab(0) call in onCreate is not skipped by the "same tab"
     * early return.
     */
    private int currentTab = -1;

    private View.OnClickListener tabClickListener;

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint rather than exiting.
     */
    private long lastBackPressTime = 0L;

    /**
     * 状态栏占位View，透明状态栏的时候显示。
     */
    private View statusBarView;

    View maskView;
    private ImageView promoImage;
    private View downloadButton;

    /**
     * Replaced by a new instance on every onResume.
     */
    AppInfo flagStore;

    private UserSession userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_renvitec);

        userSession = new UserSession(this);
        flagStore = new AppInfo(this);
        // Stays true while this activity exists; onDestroy sets it back to false.
        flagStore.putBoolean("hasEnteredMainActivity", true);

        initViews();

        //注册广播接收apk下载完成,监听下载事件
        downloadReceiver =  new DownloadCompleteReceiver(this);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // On API 19–20 the status bar is made translucent with a window flag. On 21 and up it is
        // coloured transparent and the layout is drawn under it. On both paths the placeholder
        // view is then sized to the bar's height.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            applyStatusBarPadding();
        }

        // Must run before selectTab, which reads the tabs list that this call fills.
        setupTabs();
        selectTab(0);
    }

    private void initViews() {
        unselectedColor = getResources().getColor(R.color.tab_normal);
        selectedColor = getResources().getColor(R.color.tab_seleted);

        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        statusBarView = findViewById(R.id.status_bar_placeholder);
        maskView = findViewById(R.id.promo_container);

        downloadButton = findViewById(R.id.btn_download);
        promoImage = (ImageView) findViewById(R.id.promo_image);
    }

    /**
     * Each child of tabContainer must be a ViewGroup whose child 0 is an ImageView and child 1 a
     * TextView. The child's index is stored as its view tag for the shared click listener. More
     * than four children would index past the fragment-name array.
     */
    private void setupTabs() {
        tabClickListener = new TabClickListener(this);

        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup tabView = (ViewGroup) tabContainer.getChildAt(i);

            // 在高版本的Android系统上直接使用TouchFeedback层叠背景。
            if (Build.VERSION.SDK_INT >= 21) {
                applyRippleBackground(tabView);
            }
            TabHolder tab = new TabHolder(this);
            tab.fragmentName = tabFragmentNames[i];
            tab.view = tabView;
            tab.icon = (ImageView) tabView.getChildAt(0);
            tab.label = (TextView) tabView.getChildAt(1);
            tab.view.setTag(i);
            tabView.setOnClickListener(tabClickListener);
            tabs.add(tab);
        }
    }

    /**
     * 显示推广，如果本应用并未点击过，则显示。
     */
    public boolean showPromoIfNeeded(String id, String image, String target) {

        // The key hashes id, image and target joined together, so changing any of them makes the
        // store report the promo as not yet seen.
        String flagKey = Md5Util.md5(id + image + target);
        // Returns true when the overlay was shown. PromoClickListener and PromoDownloadListener
        // both get the key, and the tap on the mask goes to PromoCloseListener.
        if (!flagStore.getBoolean(flagKey, false)) {
            maskView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(image, promoImage);
            promoImage.setOnClickListener(new PromoClickListener(this, target, flagKey));
            downloadButton.setOnClickListener(new PromoDownloadListener(this, flagKey));
            maskView.setOnClickListener(new PromoCloseListener(this));
            return true;
        } else {
            return false;
        }
    }

    private void applyRippleBackground(View view) {
        // Resolves the theme's borderless selectable background. getResourceId falls back to 0 if
        // the attribute is missing, and recycle frees the TypedArray.
        TypedArray attr = obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        int backgroundResource = attr.getResourceId(0, 0);
        view.setBackgroundResource(backgroundResource);
        attr.recycle();
    }

    /**
     * 选中指定位置的标签页。
     *
     * @param index
     */
    void selectTab(int index) {
        // Re-selecting the current tab does nothing, so no empty transaction is committed.
        if (currentTab == index) {
            return;
        }
        currentTab = index;

        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();

        int size = tabs.size();
        // Every fragment already built is hidden, including the target. The target is shown again
        // below, so only one fragment is visible after the commit.
        for (int i = 0; i < size; i++) {
            TabHolder holder = tabs.get(i);
            if (holder.fragment != null) {
                trx.hide(holder.fragment);
            }

            if (i == index) {
                holder.icon.setImageResource(selectedIcons[i]);
                holder.label.setTextColor(selectedColor);
            } else {
                holder.icon.setImageResource(normalIcons[i]);
                holder.label.setTextColor(unselectedColor);
            }
        }

        TabHolder selectedTab = tabs.get(index);
        // newInstance needs a public no-arg constructor. If reflection fails the stack trace is
        // printed, the fragment stays null and nothing is added, yet currentTab and the icons have
        // already switched.
        if (selectedTab.fragment == null) {
            try {
                selectedTab.fragment = (Fragment) Class.forName(selectedTab.fragmentName).newInstance();
                trx.add(R.id.activity_main, selectedTab.fragment);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            trx.show(selectedTab.fragment);
        }

        // Unlike commit(), this call does not throw if the activity's state has already been
        // saved.
        trx.commitAllowingStateLoss();
    }

    public int getCurrentTab() {
        return currentTab;
    }


    private void applyStatusBarPadding() {
        statusBarView.setVisibility(View.VISIBLE);

        // 获取状态栏高度
        int statusBarHeight = getStatusBarHeight();

        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        lp.height = statusBarHeight;
        statusBarView.setLayoutParams(lp);
    }

    /**
     * 获取当前屏幕的状态栏高度
     */
    private int getStatusBarHeight() {
        // Reads the platform's internal dimen id by reflection. Any exception leaves the height at
        // 0, which collapses the placeholder.
        Class<?> clazz;

        int statusBarHeight = 0;
        try {
            clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            final int resourceId = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    @Override
    public void onBackPressed() {
        // A visible promo overlay takes the back press first. Otherwise two presses less than 1200
        // ms apart exit: a press at 5000 ms shows the hint, and one at 5900 ms (900 < 1200) exits.
        // One at 6300 ms instead shows the hint again and restarts the window.
        if (maskView.getVisibility() == View.VISIBLE) {
            maskView.setVisibility(View.GONE);
        } else {
            if (System.currentTimeMillis() - lastBackPressTime < 1200) {
                super.onBackPressed();
            } else {
                Toaster.getInstance().show("再按一次退出");
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Overridden without calling super, so this activity writes nothing to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three flags are checked in order and each is cleared once used. If several are set,
        // the last one handled decides the page. Each cast relies on tab 0's fragment having been
        // built by selectTab.
        flagStore  = new AppInfo(this);
        boolean  gotoCouponPage = flagStore.getBoolean("gotoUseCoupon", false);
        if (gotoCouponPage) {
            selectTab(0);
            ((Tab1Fragment) tabs.get(0).fragment).setCurrentPage(0);
            flagStore.putBoolean("gotoUseCoupon", false);
        }
		boolean gotoChicang = flagStore.getBoolean("gotoChicangList", false);
        if (gotoChicang) {
            selectTab(0);
            ((Tab1Fragment) tabs.get(0).fragment).setCurrentPage(1);
            flagStore.putBoolean("gotoChicangList", false);
        }
		boolean gotoTrade = flagStore.getBoolean("gotoJiaoyidating", false);
        if (gotoTrade) {
            selectTab(0);
            ((Tab1Fragment) tabs.get(0).fragment).setCurrentPage(0);
            flagStore.putBoolean("gotoJiaoyidating", false);
        }
		
    }

    @Override 
    protected void onDestroy() {
        flagStore.putBoolean("hasEnteredMainActivity", false);
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //调用系统垃圾回收,释放不用资源
        System.gc();
        showToast("内存不足,自动触发回收");
    }

    /**
     * Switches to tab 0 and moves its fragment to page 2.
     */
    public void showTradeTab() {
        selectTab(0);
        ((Tab1Fragment)tabs.get(0).fragment).setCurrentPage(2);
    }

    long downloadId;
    DownloadManager downloadManager;
    private DownloadCompleteReceiver downloadReceiver;

    /**
     * 当前下载状态,1未开始下载,2正在下载
     */
    int downloadState=1;

    public void downloadApk(String apkUrl, String version) {
        if (downloadState == 2) {
            showToast("正在下载中");
        } else {
            downloadState = 2;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saved under the app's external Downloads files directory with the fixed name "apk".
            request.setDestinationInExternalFilesDir(MainActivity.this, Environment.DIRECTORY_DOWNLOADS, "apk");
            // For example, version "2.1" gives the title 示例应用V2.1.apk.
            request.setTitle("示例应用V" + version + ".apk");
            request.setDescription("正在下载中");
            request.setMimeType("application/vnd.android.package-archive");
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // The id returned by enqueue is kept in downloadId.
            downloadId = downloadManager.enqueue(request);
            showToast("已添加至下载队列");
        }
    }
}
