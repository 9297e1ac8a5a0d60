/*
 * Frame layout that paints a filled badge over its children at the top-left corner. The badge is a
 * right triangle whose legs run badgeHeight down and badgeWidth across from the origin, with its
 * corner rounded by cornerRadius. Sizes and colour come from styled attributes when the view is
 * inflated, and each setter changes one of them and redraws.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renvitec.app.R;

public class LeftTopBadgeFrameLayout extends FrameLayout {

    private int badgeHeight;
    private int badgeWidth;
    private int badgeColor = Color.RED;
    private int cornerRadius;
    private Paint badgePaint = new Paint();

    public LeftTopBadgeFrameLayout(Context context) {
        this(context, null);
    }

    /**
     * Paint setup runs after the chained constructor, so anti-aliasing is turned on only when the
     * view is built through the one- or two-argument constructor.
     */
    public LeftTopBadgeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(Color.RED);
    }


    public LeftTopBadgeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes that are absent give zero sizes and keep the red badgeColor initializer.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.touzi51, 0, 0);
        badgeWidth = (int) ta.getDimension(R.styleable.touzi51_borderWidth, 0);
        badgeHeight = (int) ta.getDimension(R.styleable.touzi51_min, 0);
        cornerRadius = (int) ta.getDimension(R.styleable.touzi51_corner, 0);
        badgeColor = ta.getColor(R.styleable.touzi51_borderColor, badgeColor);
        ta.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Children are drawn first, so the badge sits on top of them.
        super.dispatchDraw(canvas);
        badgePaint.setColor(badgeColor);
        Path p = new Path();
        // With height 40, width 40 and radius 8, the path runs from (0,40) up to (0,8), arcs to
        // (8,0), goes on to (40,0), and close returns it to (0,40).
        p.moveTo(0, badgeHeight);
        p.lineTo(0, cornerRadius);
        p.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), 180, 90);
        p.lineTo(badgeWidth, 0);

        p.close();
        //绘制Path
        canvas.drawPath(p, badgePaint);

    }


    public void setBadgeHeight(int height) {
        badgeHeight = height;
        invalidate();
    }

    public void setBadgeWidth(int width) {
        badgeWidth = width;
        invalidate();
    }

    public void setBadgeColor(int color) {
        badgeColor = color;
        invalidate();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

}
