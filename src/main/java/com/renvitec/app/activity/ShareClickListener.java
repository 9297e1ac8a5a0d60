package com.renvitec.app.activity;

import android.view.View;

import com.renvitec.app.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The share board's buttons: WeChat friends, WeChat moments, QQ friends, QQ zone; the board
 * closes after a pick.
 */
class ShareClickListener implements View.OnClickListener {
    private final WebViewActivity activity;

    ShareClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each button id maps to one SHARE_MEDIA target. An id not listed shares nothing.
        if (id == R.id.share_weixin) {
            activity.shareTo(SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.share_friend_circle) {
            activity.shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.share_qq_friend) {
            activity.shareTo(SHARE_MEDIA.QQ);
        } else if (id == R.id.share_qq_zone) {
            activity.shareTo(SHARE_MEDIA.QZONE);
        }
        // Runs after every tap routed here, even one that matched no platform, so the board always
        // closes.
        activity.sharePopup.dismiss();
    }
}
