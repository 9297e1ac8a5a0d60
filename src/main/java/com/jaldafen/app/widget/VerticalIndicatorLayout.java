/*
 * Lays out TextView tabs vertically and draws a filled bar at the left edge that springs to the
 * selected tab. Each child gets its index as a tag. A click on a tab recolours all tabs, sets the
 * spring's target to that tab's precomputed bar top and notifies the ItemClickListener. The bar
 * tops are recomputed when the measured width changes, or on the first draw if none exist yet.
 * Each spring update writes indicatorY and invalidates, and onDraw paints the bar at indicatorY.
 * Every child must be a TextView, or the casts throw.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.util.AppUtils;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.List;

public class VerticalIndicatorLayout extends LinearLayout {

    /**
     * The bar is always red, independent of selectedColor and normalColor.
     */
    private Paint paint = new Paint();
    /**
     * Holds one bar top per child, centred on that child. The list is empty until the first
     * computation.
     */
    private List<Integer> indicatorTops = new ArrayList<>();
    private int indicatorY = 0, selectedIndex = 0, indicatorHeight;
    private int selectedColor, normalColor, indicatorWidth, lastWidth = 0;
    private Spring spring;

    public VerticalIndicatorLayout(Context context){
        this(context, null);
    }

    public VerticalIndicatorLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public VerticalIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(Color.RED);
        indicatorWidth = AppUtils.dpToPx(context,3);
        indicatorHeight = AppUtils.dpToPx(context,21);

        normalColor = getResources().getColor(R.color.tab_normal);
        selectedColor = getResources().getColor(R.color.tab_seleted);

        SpringConfig config = SpringConfig.fromBouncinessAndSpeed(15, 20);
        spring = SpringSystem.create().createSpring().setSpringConfig(config);

        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring f) {
                // The spring value is truncated to whole pixels for drawing.
                indicatorY = (int) f.getCurrentValue();
                invalidate();
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Only a width change triggers recomputation, so a change in height alone keeps
                // the old tops.
                if(lastWidth != getMeasuredWidth()){//监听View的宽度变化
                    computeIndicatorPositions();
                    invalidate();

                    lastWidth = getMeasuredWidth();
                }
            }
        });
    }

    /**
     * Before the tops exist, only the index and the colours change, and the first computation then
     * places the bar without animation. Unlike a click, this notifies no listener and does not
     * skip an unchanged index. An index outside the children throws once the tops exist.
     */
    public void setSelectedItem(int position){
        selectedIndex = position;
        updateTextColors();
        if(indicatorTops.size()>0)
        spring.setEndValue(indicatorTops.get(position));
    }

    /**
     * Tags and click listeners are set only here, so children added after inflation get neither.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        for(int i=0;i<count;i++){
            TextView child = (TextView) getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(tabClickListener);
            AppUtils.setSelectableBackground(child);

            if(i==selectedIndex){
                child.setTextColor(selectedColor);
            }else{
                child.setTextColor(normalColor);
            }
        }
    }

    private View.OnClickListener tabClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            // A repeat click on the selected tab does nothing and does not notify the listener.
            if(selectedIndex == index)
                return;
            spring.setEndValue(indicatorTops.get(index));
            selectedIndex = index;
            updateTextColors();

            if(itemClickListener != null)
                itemClickListener.onItemClick(index);
        }
    };

    private void updateTextColors() {
        int count = getChildCount();
        for(int i=0;i<count;i++) {
            TextView child = (TextView) getChildAt(i);

            if (i == selectedIndex) {
                child.setTextColor(selectedColor);
            } else {
                child.setTextColor(normalColor);
            }
        }
    }

    private void computeIndicatorPositions() {
        indicatorTops.clear();
        int count = getChildCount();
        for(int i=0;i<count;i++) {
            TextView child = (TextView) getChildAt(i);

            int t = child.getTop();
            int h = child.getMeasuredHeight();
            // With a child 60 px tall and a bar 21 px tall, m = 39/2 = 19, so the bar starts 19 px
            // below the child's top.
            int m = (h - indicatorHeight)/2;
            indicatorTops.add(t+m);
        }

        // Recomputing places the bar at the selected item without animation. This fails if there
        // are no children.
        indicatorY = indicatorTops.get(selectedIndex);
        // The spring jumps to the new position instead of animating there.
        spring.setCurrentValue(indicatorY);
    }

    public interface ItemClickListener{
        void onItemClick(int index);
    }

    private ItemClickListener itemClickListener;
    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped while the view is hidden or not yet measured.
        if(getVisibility() != View.VISIBLE) return;
        if(getMeasuredWidth() == 0) return;
        // This covers a draw that happens before the layout listener has computed the tops.
        if(indicatorTops.size() == 0) computeIndicatorPositions();
        Rect rect = new Rect(0,indicatorY,indicatorWidth,indicatorY+indicatorHeight);
        canvas.drawRect(rect,paint);
    }

    /**
     * Only the selected colour can be changed; normalColor stays at its resource value.
     */
    public void setSelectedColor(int selectedColor){
        this.selectedColor = selectedColor;
        updateTextColors();
    }
}
