/*
 * Sizes a FrameLayout so its height follows its width. The width comes from the normal FrameLayout
 * measure, and the height is that width times a ratio read from the dolphin_ratio attribute, or
 * the field default when the attribute is absent.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaldafen.app.R;

public class AspectRatioFrameLayout extends FrameLayout {

  private float aspectRatio = 0.3030303f;  // height as a fraction of the measured width

  public AspectRatioFrameLayout(Context context) {
    this(context, null);
  }

  public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.dolphin, 0, 0);
    aspectRatio = array.getFloat(R.styleable.dolphin_ratio, aspectRatio);
    // The TypedArray must be recycled once the ratio has been read.
    array.recycle();
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = getMeasuredWidth();
    // The cast to int drops the fraction: width 1000 gives 303.0303, so the height is 303.
    int realHeight = (int) (measuredWidth * aspectRatio);
    ViewGroup.LayoutParams params = getLayoutParams();
    // Writing the height into the layout params as well makes the parent's later layout passes use
    // this computed height; setLayoutParams also requests another layout.
    params.height = realHeight;
    setLayoutParams(params);
    setMeasuredDimension(measuredWidth, realHeight);
  }

}
