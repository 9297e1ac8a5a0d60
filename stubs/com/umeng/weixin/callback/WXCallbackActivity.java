/*
 * Stand-in for the WeChat callback of Umeng share (com.umeng.weixin.callback), an outside service
 * that can't be had here: WeChat would start it with the share's outcome; with no WeChat there is
 * nothing to hand on, so it closes at once.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
