/*
 * Empty subclass; all behaviour is inherited from WXCallbackActivity.
 */
package com.jaldafen.app.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
