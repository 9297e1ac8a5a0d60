/*
 * Draws a thin horizontal line along the bottom edge of a LinearLayout, inset from both ends. The
 * line is drawn after the children, so it sits on top of them.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaldafen.app.util.AppUtils;

public class BottomBorderLinearLayout extends LinearLayout {


  private int borderColor = Color.parseColor("#dddddd");
  private Paint borderPaint;
  /**
   * Gap left at each end of the line, set in the constructor from AppUtils.dpToPx(context, 20).
   */
  private int borderInset;

  public BottomBorderLinearLayout(Context context) {
    this(context, null);
  }


  public BottomBorderLinearLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BottomBorderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    borderInset = AppUtils.dpToPx(context, 20);
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.FILL);
    // drawLine uses the stroke width whatever the paint style, so the line is 2 px thick.
    borderPaint.setStrokeWidth(2);
    borderPaint.setColor(borderColor);
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    // The line is centred on y = measured height, the bottom edge. With an inset of 40 px and a
    // width of 720 it runs from x 40 to x 680.
    canvas.drawLine(borderInset, getMeasuredHeight(), getMeasuredWidth() - borderInset,
        getMeasuredHeight(), borderPaint);
  }
}
