/*
 * Gives each screen that talks to the server one loading dialog and a single response path:
 * requests pass the activity as their callback, onResponse closes the dialog, and subclasses
 * override onResult and tell replies apart by request code.
 */
package com.jaldafen.app.activity;

import android.support.v7.app.AppCompatActivity;

import com.jaldafen.app.network.ApiResponse;
import com.jaldafen.app.network.ResponseCallback;
import com.jaldafen.app.util.Toaster;
import com.jaldafen.app.widget.ProgressDialog;

/**
 * Screens that call the server: every response closes the loading dialog and then reaches
 * onResult.
 */
public class BaseActivity extends AppCompatActivity implements ResponseCallback {

    protected ProgressDialog loadingDialog;

    public void showLoading() {
        // A finishing activity cannot show a window, so the dialog is skipped then.
        if (isFinishing()) {
            return;
        }
        // Created once and reused, and shown only when not already visible, so repeated calls
        // stack no dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toaster.getInstance().show(msg);
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        hideLoading();
        onResult(response, requestCode);
    }

    public void onResult(ApiResponse response, int requestCode) {
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window does not outlive the activity.
        hideLoading();
        super.onDestroy();
    }
}
