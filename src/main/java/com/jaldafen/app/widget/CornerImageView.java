/*
 * An ImageView that can set its height as a multiple of its width and can clip what it draws to a
 * rectangle with rounded corners. Both settings are read from styled attributes in the
 * constructor, and the radius can be changed later through setCornerRadius, which triggers a
 * redraw.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jaldafen.app.R;

/**
 * 圆角ImageView
 */
public class CornerImageView extends AppCompatImageView {

	/**
	 * A radius of zero or less turns clipping off in onDraw, and a ratio of zero or less keeps the
	 * stock measuring.
	 */
	private int cornerRadius = -1;
	private float aspectRatio = 0;

    public CornerImageView(Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads ratio and cornerRadius from the dolphin styleable, falling back to the field
        // defaults; the dimension is cut down to whole pixels.
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.dolphin, 0, 0);
        aspectRatio = a.getFloat(R.styleable.dolphin_ratio, aspectRatio);
        cornerRadius = (int) a.getDimension(R.styleable.dolphin_cornerRadius,
                cornerRadius);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

            // The height is the width times the ratio, so a ratio of 0.5 on a 400px width gives a
            // 200px height; the height spec is ignored in this branch.
            int height = (int) (width * aspectRatio);

            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
        	// The clip path runs clockwise along the four edges with a quarter arc of the radius
        	// in each corner, starting on the left edge just below the top-left arc. It must be
        	// applied before super.onDraw so the image is drawn inside it.
        	int diameter = cornerRadius * 2;
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Path clipPath = new Path();
            clipPath.moveTo(0, cornerRadius);
            clipPath.arcTo(new RectF(0, 0, diameter, diameter), 180f, 90f);
            clipPath.lineTo(w - cornerRadius, 0);
            clipPath.arcTo(new RectF(w - diameter, 0, w, diameter), -90f, 90f);
            clipPath.lineTo(w, h - cornerRadius);
            clipPath.arcTo(new RectF(w - diameter, h - diameter, w, h), 0f, 90f);
            clipPath.lineTo(cornerRadius, h);
            clipPath.arcTo(new RectF(0, h - diameter, diameter, h), 90f, 90f);
            clipPath.close();
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
    
    public void setCornerRadius(int radiusPx){
    	this.cornerRadius = radiusPx;
    	invalidate();
    }
}
