/*
 * Decides what happens when a push notification is tapped. Launching the app opens MainActivity
 * and passes any "url" extra wrapped as a small JSON string. Opening an activity, opening a URL,
 * custom actions and auto-update all go to the web view screen with the message's url field.
 */
package com.jaldafen.app.push.umeng;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaldafen.app.activity.MainActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class NotificationClickHandler extends UmengNotificationClickHandler {

    /**
     * Empty override, so the parent's dismissal step is not run when a notification is tapped.
     */
    @Override
    public void dismissNotification(Context context, UMessage msg) {
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        String url = null;
        Map<String, String> map = msg.extra;
        if (map != null && !TextUtils.isEmpty(map.get("url"))) {
            url = map.get("url");
            // The value is inserted without escaping, so a url of a/b becomes {"url":"a/b"}.
            url = "{\"url\":\"" + url + "\"}";
        }
        Intent intent = new Intent(context, MainActivity.class);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("pushExtra", url);
        }
        // NEW_TASK lets the start succeed from a non-Activity context; CLEAR_TOP reuses an
        // existing MainActivity by clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        openWebUrl(context, msg);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        openWebUrl(context, msg);
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        openWebUrl(context, msg);
    }

    @Override
    public void autoUpdate(Context context, UMessage msg) {
        openWebUrl(context, msg);
    }

    public void openWebUrl(Context context, UMessage msg) {
        WebViewLauncher.openWebView(context, msg.url);
    }
}
