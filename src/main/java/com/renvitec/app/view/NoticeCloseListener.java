package com.renvitec.app.view;

import android.view.View;

import com.renvitec.app.util.AppInfo;

/** Closes the important notice and records it as shown, so it does not come back. */
class NoticeCloseListener implements View.OnClickListener {
    private final NoticeImportantDialog dialog;

    NoticeCloseListener(NoticeImportantDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The key is per notice tag, so closing one notice does not keep other notices from
        // showing.
        new AppInfo(dialog.activity).putBoolean("alreadyShown" + dialog.tag, true);
        dialog.dismiss();
    }
}
