/*
 * Stand-in for Umeng share (com.umeng.socialize), an outside service that can't be had here:
 * the picture a share carries, from a resource or a web address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final int resId;
    public final String url;
    public String description;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
