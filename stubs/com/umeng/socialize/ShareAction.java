/*
 * Stand-in for Umeng share (com.umeng.socialize), an outside service that can't be had here:
 * collects what is shared and where; share() reports to the listener on the main thread, as the
 * platform would on coming back: an error when there is no platform or nothing to share, else
 * success. The shares done are kept in SHARED.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareAction {
    public static final List<ShareAction> SHARED = new CopyOnWriteArrayList<>();

    public SHARE_MEDIA platform;
    public String title, text, targetUrl;
    public UMImage media;
    private UMShareListener listener;

    /**
     * The activity is ignored here; Umeng's ShareAction opens the platform from it.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final boolean empty = platform == null
                || TextUtils.isEmpty(title) && TextUtils.isEmpty(text) && TextUtils.isEmpty(targetUrl) && media == null;
        if (!empty) {
            SHARED.add(this);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    listener.onError(platform, new IllegalArgumentException("nothing to share"));
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }
}
