/*
 * Starts WebViewActivity with the given url in the "webActivityUrl" extra, in a new task so any
 * Context, such as the application, can call it.
 */
package com.jaldafen.app.push.umeng;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.jaldafen.app.activity.WebViewActivity;

public class WebViewLauncher {

    @SuppressLint("InlinedApi")
    public static void openWebView(Context context, String url) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webActivityUrl", url);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }
}
