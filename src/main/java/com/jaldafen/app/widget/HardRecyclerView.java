/*
 * A RecyclerView whose height is measured as if there were no limit, so it becomes tall enough for
 * all of its items.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class HardRecyclerView extends RecyclerView {

	public HardRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
		// so the size must fit in the other 30.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
