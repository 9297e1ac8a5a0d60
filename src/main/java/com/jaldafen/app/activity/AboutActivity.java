/*
 * Shows the app name and installed version, then compares that version with the one the main
 * screen stored under update_lastVersion. When they differ it offers the stored update through
 * VersionUpdateDialog; the update fields are only read here.
 */
package com.jaldafen.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;
import com.jaldafen.app.helper.PreferenceStore;
import com.jaldafen.app.util.AppUtils;
import com.jaldafen.app.widget.VersionUpdateDialog;

/**
 * The app's name and version, and the update the main screen last announced, if it is another
 * version than this one.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version = AppUtils.getAppVersionName();
        ((TextView) findViewById(R.id.about_name)).setText(DolphinApplication.getInstance().getAppName());
        ((TextView) findViewById(R.id.about_version)).setText("当前版本 V" + version);

        PreferenceStore prefs = new PreferenceStore(this);
        // These four are final because the click listeners below read them after onCreate returns.
        final String lastVersion = prefs.getString("update_lastVersion");
        final String downloadUrl = prefs.getString("update_downloadUrl");
        final String content = prefs.getString("update_content");
        final String title = prefs.getString("update_title");
        TextView updateView = (TextView) findViewById(R.id.about_update);
        // A missing or empty stored version, or one equal to the installed version by exact string
        // match, counts as up to date; returning here leaves the view with no click listener.
        if (TextUtils.isEmpty(lastVersion) || lastVersion.equals(version)) {
            updateView.setText("已是最新版本");
            return;
        }
        // For example, installed "1.2.0" and stored "1.3.0" differ, so the view reads "发现新版本
        // V1.3.0" and becomes clickable.
        updateView.setText("发现新版本 V" + lastVersion);
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUpdateDialog dialog = new VersionUpdateDialog(AboutActivity.this);
                dialog.setUpdateInfo(lastVersion, downloadUrl, content, title, false);
                dialog.setExtraClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog's extra button hands the stored download URL to whatever app
                        // handles ACTION_VIEW for it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                });
                dialog.show();
            }
        });
    }
}
