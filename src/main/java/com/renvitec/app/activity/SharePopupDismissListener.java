package com.renvitec.app.activity;

import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * The share board closed: the screen behind it is no longer dimmed.
 */
class SharePopupDismissListener implements PopupWindow.OnDismissListener {
    private final WebViewActivity activity;

    SharePopupDismissListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha 1 undoes the dimming. The changed attributes must be set back on the window to
        // take effect.
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
    }
}
