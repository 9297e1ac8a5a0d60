/*
 * Draws a solid light-grey bar under every visible RecyclerView row and reserves the space for it.
 * getItemOffsets adds dividerHeight below each row, and onDraw paints that gap for each attached
 * child across the measured width, less leftInset at both edges.
 */
package com.jaldafen.app.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;

    private int leftInset;
    private int dividerColor;
    private Paint dividerPaint;

    public DividerDecoration(Context context, int dividerHeight) {

        // Negative heights fall back to 1 pixel; zero is kept, which reserves no space and draws
        // an empty rectangle.
        if (dividerHeight < 0) {
            this.dividerHeight = 1;
        } else {
            this.dividerHeight = dividerHeight;
        }

        // Fixed at 0 and applied to both edges, so dividers span the full width.
        leftInset = 0;
        dividerColor = Color.parseColor("#dddddd");

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        drawDividers(c, parent);
    }

    private void drawDividers(Canvas canvas, RecyclerView parent) {

        int left = leftInset;
        int right = parent.getMeasuredWidth() - leftInset;

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The bar starts just below the child and its bottom margin, inside the space reserved
            // by getItemOffsets.
            final int dividerTop = child.getBottom() + params.bottomMargin;
            final int dividerBottom = dividerTop + dividerHeight;

            canvas.drawRect(left, dividerTop, right, dividerBottom, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, dividerHeight);
    }
}
