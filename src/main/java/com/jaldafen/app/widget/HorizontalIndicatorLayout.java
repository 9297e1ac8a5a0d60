/*
 * A horizontal row of TextView tabs with an underline indicator drawn under the selected tab's
 * text. Tapping another tab recolors the tabs, animates the indicator with a Rebound spring and
 * then calls the item listener. The text position and width of each tab are cached in tabs by
 * computeTabBounds. This happens again whenever the layout width changes, or on the first draw if
 * it has not happened yet. The spring listener updates indicatorX and redraws, and onDraw makes
 * the indicator width blend between neighboring tabs as it moves. Every child must be a TextView,
 * since each one is cast without a check.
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

public class HorizontalIndicatorLayout extends LinearLayout {
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    private OnItemClickListener itemClickListener;
    private View.OnClickListener tabClickListener;

    private Paint indicatorPaint = new Paint();
    /**
     * The left edge of the indicator in pixels, set by the spring while it animates.
     */
    private int indicatorX = 0;
    private int indicatorHeight = 6;

    private int selectedIndex = 0;

    private Spring indicatorSpring;

    /**
     * Null until computed; it holds one entry per child, in child order.
     */
    private List<TabBounds> tabs;

    private int lastMeasuredWidth = 0;

    private int unselectedColor;
    private int selectedColor;

	public HorizontalIndicatorLayout(Context context) {
        this(context, null);
	}

	public HorizontalIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}

	public HorizontalIndicatorLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

        // init indicator paint
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(1);
        indicatorPaint.setColor(Color.RED);
        indicatorHeight = AppUtils.dpToPx(context, 2);

        unselectedColor = getResources().getColor(R.color.tab_normal);
        selectedColor = getResources().getColor(R.color.tab_seleted);

        SpringConfig config = SpringConfig.fromBouncinessAndSpeed(13, 20);
        indicatorSpring = SpringSystem.create().createSpring().setSpringConfig(config);

        tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the child index set in onFinishInflate. Tapping the tab that is
                // already selected does nothing.
                int newIndex = Integer.parseInt(view.getTag().toString());
                if (selectedIndex != newIndex) {
                    // The spring moves toward the target tab's text left edge, and its listener
                    // carries indicatorX there frame by frame.
                    indicatorSpring.setEndValue(tabs.get(newIndex).textLeft);
                    selectedIndex = newIndex;
                    updateTabColors();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(newIndex);
                    }
                }
            }
        };

        indicatorSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                indicatorX = (int) spring.getCurrentValue();
                invalidate();
            }
        });

        // recalculate tab bounds whenever the layout width changes
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Tab bounds are only recomputed when the width changes, since global layout fires
                // on every layout pass; lastMeasuredWidth starts at 0, so the first pass with a
                // width recomputes.
                if (lastMeasuredWidth != getMeasuredWidth()) {
                    computeTabBounds();
                    invalidate();
                    lastMeasuredWidth = getMeasuredWidth();
                }
            }
        });
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView item = (TextView) getChildAt(i);
            item.setTag(i);
            item.setOnClickListener(tabClickListener);

            AppUtils.setSelectableBackground(item);

            // select the current tab if needed
            if (i == selectedIndex) {
                item.setTextColor(selectedColor);
            } else {
                item.setTextColor(unselectedColor);
            }
        }
    }

    /**
     * Moves the indicator straight to the tab with no animation. If the bounds are not computed
     * yet, only the colors change, and computeTabBounds puts the indicator under selectedIndex
     * later.
     */
    public void setSelectedItem(int index) {
        selectedIndex = index;
        updateTabColors();

        if (tabs != null) {
            indicatorX = tabs.get(index).textLeft;
            indicatorSpring.setCurrentValue(indicatorX);
        }

    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the layout has a width, since bounds taken then would all be
        // zero.
        if (getVisibility() != View.VISIBLE || getMeasuredWidth() == 0)
            return;

        if (tabs == null) {
            computeTabBounds();
        }

        int indicatorY = getMeasuredHeight() - indicatorHeight;
        int indicatorBottom = getMeasuredHeight();

        int mostLeft = tabs.get(0).textLeft;
        int mostRight = tabs.get(tabs.size() - 1).textLeft;
        int width;

        // Outside the first and last tabs, for example when the spring overshoots, the width of
        // the end tab is used. Between them, the loop finds the rightmost tab whose left edge is
        // at or before indicatorX. The width then blends in step with the distance travelled.
        // Example: tabs at 0 (width 40) and 100 (width 60) with indicatorX 50 give 50 * 20 / 100 +
        // 40 = 50.
        if (indicatorX <= mostLeft) {
            width = tabs.get(0).textWidth;
        }
        else if (indicatorX < mostRight) {
            width = 1;
            for (int i = (tabs.size() - 2); i >= 0; i--) {
                // animation between i and i+1
                if (indicatorX >= tabs.get(i).textLeft) {
                    int leftX = tabs.get(i).textLeft;
                    int rightX = tabs.get(i+1).textLeft;
                    int leftWidth = tabs.get(i).textWidth;
                    int rightWidth = tabs.get(i+1).textWidth;
                    int differenceCenters = rightX - leftX;
                    int differenceWidth = rightWidth - leftWidth;
                    int xFromLeftX = indicatorX - leftX;
                    width = (xFromLeftX * differenceWidth / differenceCenters) + leftWidth;
                    break;
                }
            }
        }
        else {
            width = tabs.get(tabs.size() - 1).textWidth;
        }

        Rect indicatorRect = new Rect(indicatorX, indicatorY, indicatorX + width, indicatorBottom);
        canvas.drawRect(indicatorRect, indicatorPaint);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        updateTabColors();
    }

    private void updateTabColors() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView item = (TextView) getChildAt(i);
            // select the current tab if needed
            if (i == selectedIndex) {
                item.setTextColor(selectedColor);
            } else {
                item.setTextColor(unselectedColor);
            }
        }
    }

    private void computeTabBounds() {
        tabs = new ArrayList<TabBounds>();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView item = (TextView) getChildAt(i);

            TabBounds tab = new TabBounds();
            // The text is taken to be centered in its view. Example: a view at left 200 and 120
            // wide holding 60px of text gives textLeft 230.
            tab.textWidth = (int) item.getPaint().measureText(item.getText().toString());
            tab.textLeft = item.getLeft();
            tab.textLeft += (item.getMeasuredWidth() - tab.textWidth) / 2;

            tabs.add(tab);
        }

        // selectedIndex must be a valid child index here; the spring is placed at the selected tab
        // so the next animation starts from it.
        indicatorX = tabs.get(selectedIndex).textLeft;
        indicatorSpring.setCurrentValue(indicatorX);
    }

    public void setUnselectedColor(int unselectedColor) {
        this.unselectedColor = unselectedColor;
        updateTabColors();
    }

    class TabBounds {
        // the left side of the text
        int textLeft;
        int textWidth;
    }
}
