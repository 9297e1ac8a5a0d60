/*
 * A WebView built on the application context instead of the context it is given.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustWebView extends WebView {

	public CustWebView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
	}
    
	public CustWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
	}
}
