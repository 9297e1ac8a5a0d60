/*
 * Reads the shared dialog's activity, link and tag when the click comes: starts WebViewActivity
 * with the link under the "webActivityUrl" extra, then stores the "alreadyShown" flag for the tag,
 * then dismisses the dialog.
 */
package com.renvitec.app.view;

import android.content.Intent;
import android.view.View;

import com.jaldafen.app.activity.WebViewActivity;
import com.renvitec.app.util.AppInfo;

/** Opens the important notice's page, records the notice as shown and closes it. */
class NoticeConfirmListener implements View.OnClickListener {
    private final NoticeImportantDialog dialog;

    NoticeConfirmListener(NoticeImportantDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dialog.activity, WebViewActivity.class);
        intent.putExtra("webActivityUrl", dialog.link);
        dialog.activity.startActivity(intent);
        // The key is "alreadyShown" joined with the tag, so each tag keeps its own flag; a null
        // tag gives "alreadyShownnull".
        new AppInfo(dialog.activity).putBoolean("alreadyShown" + dialog.tag, true);
        dialog.dismiss();
    }
}
