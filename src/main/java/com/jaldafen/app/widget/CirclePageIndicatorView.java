package com.jaldafen.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jaldafen.app.R;

/**
 * Draws circles (one for each page). Every page gets a smaller dot in the gray dot color;
 * the current position is drawn as a larger dot in the fill color.
 */
public class CirclePageIndicatorView extends View implements PageIndicatorInterface {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int currentPage;
  private int scrollState;
  private float radius;
  private boolean centered;
  private ViewPager.OnPageChangeListener pageChangeListener;
  private ViewPager viewPager;
  private boolean snap;

  private int selectedPage;
  private float pageOffset;
  private int fillColor;
  private int grayDotColor;

  /**
   * Constructor init.
   *
   * @param context Context
   */
  public CirclePageIndicatorView(Context context) {
    this(context, null);
  }

  /**
   * Constructor init.
   *
   * @param context Context
   * @param attrs Attribute set
   */
  public CirclePageIndicatorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Initialize the defaults.
   *
   * @param context Context
   * @param attrs Attribute set
   * @param defStyle Default Style (optional)
   */
  public CirclePageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // In the layout editor construction stops here, so colors and radius stay zero.
    if (isInEditMode()) {
      return;
    }

    //Load defaults from resources
    final Resources res = getResources();
    fillColor = res.getColor(R.color.blue);
    grayDotColor = res.getColor(R.color.white);
    centered = true;

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(fillColor);

    radius = res.getDimension(R.dimen.circular_radius);
    snap = false;
  }

  /**
   * Takes effect on the next measure and draw; nothing is invalidated here.
   */
  public void setRadius(float radius) {
    this.radius = radius;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (viewPager == null) {
      return;
    }
    final int count = viewPager.getAdapter()
        .getCount();
    // An empty adapter or a single page shows no dots.
    if (count <= 1) {
      return;
    }

    // Clamps a stale page after the adapter shrank. setCurrentItem invalidates, so the dots are
    // drawn on the next pass instead of this one.
    if (currentPage >= count) {
      setCurrentItem(count - 1);
      return;
    }

    final int width = getWidth();
    final int paddingLeft = getPaddingLeft();
    final int paddingRight = getPaddingRight();
    final int paddingTop = getPaddingTop();

    // Centers are three radii apart, leaving one radius of gap between full-size dots.
    final float dotSpacing = radius * 3;
    float shortPaddingBefore = radius + paddingLeft;
    final float centerY = paddingTop + radius;

    // Unselected dots use four fifths of the radius, so the selected dot covers its gray dot.
    float nextRadius = radius * 4 / 5;
    if (centered) {
      // Example: content width 300, radius 10, 5 pages: start = 10 + (150 - 75) = 85, dots at 85,
      // 115 ... 205.
      shortPaddingBefore += ((width - paddingLeft - paddingRight) / 2.0f - (count * dotSpacing / 2.0f));
    }
    for (int iLoop = 0; iLoop < count; iLoop++) {
      paint.setColor(grayDotColor);
      float dx = iLoop * dotSpacing + shortPaddingBefore;
      canvas.drawCircle(dx, centerY, nextRadius, paint);
    }

    // With snap the dot jumps on selection; otherwise it slides with pageOffset between position
    // and position + 1.
    float cx = (snap ? selectedPage : currentPage) * dotSpacing;
    if (!snap) {
      //Draw the filled circle according to the current scroll
      cx += pageOffset * dotSpacing;
    }
    paint.setColor(fillColor);
    canvas.drawCircle(shortPaddingBefore + cx, centerY, radius, paint);
  }

  /**
   * Set the current ViewPager.
   *
   * @param viewPager Custom ViewPager
   */
  public void setViewPager(ViewPager viewPager) {
    // Rebinding the same pager does nothing.
    if (this.viewPager == viewPager) {
      return;
    }
    if (this.viewPager != null) {
      this.viewPager.setOnPageChangeListener(null);
    }
    if (viewPager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    }

    this.viewPager = viewPager;
    // Replaces any listener already on the pager; callers register theirs through
    // setOnPageChangeListener here, which forwards every event.
    this.viewPager.setOnPageChangeListener(this);
    invalidate();
  }

  /**
   * Set the new currentPage item.
   *
   * @param item The new currentPage item.
   */
  public void setCurrentItem(int item) {
    // Requires setViewPager first. Also moves the pager itself.
    if (viewPager == null) {
      throw new IllegalStateException("ViewPager has not been bound.");
    }
    viewPager.setCurrentItem(item);
    currentPage = item;
    invalidate();
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    scrollState = state;
    if (pageChangeListener != null) {
      pageChangeListener.onPageScrollStateChanged(state);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    currentPage = position;
    pageOffset = positionOffset;
    invalidate();
    if (pageChangeListener != null) {
      pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    // While scrolling, onPageScrolled already tracks the position; without snap this only updates
    // when idle.
    if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
      currentPage = position;
      selectedPage = position;
      invalidate();
    }

    if (pageChangeListener != null) {
      pageChangeListener.onPageSelected(position);
    }
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    pageChangeListener = listener;
  }

  @SuppressWarnings("SuspiciousNameCombination")
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    //Measure our width
    int width = measureWidth(widthMeasureSpec);
    int height = measureHeight(heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  /**
   * Determines the width of this view.
   *
   * @param measureSpec A measureSpec packed into an int
   * @return The width of the view, honoring constraints from measureSpec
   */
  private int measureWidth(int measureSpec) {
    int result;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    // Without a pager there is no count, so the spec size is taken even for UNSPECIFIED.
    if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
      //We were told how big to be
      result = specSize;
    } else {
      //Measure the width
      final int count = viewPager.getAdapter().getCount();
      // count dots of 2r, count - 1 gaps of r, plus 1px slack: 5 pages, radius 10, no padding
      // gives 141. This matches the drawn span of 3r * count - r.
      float fResult = (2 * count * radius) + (count - 1) * radius + getPaddingLeft()
          + getPaddingRight() + 1f;
      result = (int) fResult;
      if (specMode == MeasureSpec.AT_MOST) {
        //Respect AT_MOST value if that was what is called for by measureSpec
        result = Math.min(result, specSize);
      }
    }
    return result;
  }

  /**
   * Determines the height of this view.
   *
   * @param measureSpec A measureSpec packed into an int
   * @return The height of the view, honoring constraints from measureSpec
   */
  private int measureHeight(int measureSpec) {
    int result;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    if (specMode == MeasureSpec.EXACTLY) {
      //We were told how big to be
      result = specSize;
    } else {
      //Measure the height
      float fResult = (2 * radius) + getPaddingTop() + getPaddingBottom() + 1f;
      // Fits one full-size dot plus padding and 1px slack.
      result = (int) fResult;
      if (specMode == MeasureSpec.AT_MOST) {
        //Respect AT_MOST value if that was what is called for by measureSpec
        result = Math.min(result, specSize);
      }
    }
    return result;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // Assumes the state was produced by onSaveInstanceState below.
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());

    // Only the page survives; pageOffset is not restored.
    currentPage = savedState.savedPage;
    selectedPage = savedState.savedPage;
    requestLayout();
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState savedState = new SavedState(superState);
    savedState.savedPage = currentPage;
    return savedState;
  }

  public void setGrayDotColor(int color) {
    grayDotColor = color;
  }

  public void setFillColor(int color) {
    fillColor = color;
  }

  /**
   * SavedState.
   */
  static class SavedState extends BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
    int savedPage;

    public SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      // Reads in the order writeToParcel writes: super state first, then the page.
      savedPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(savedPage);
    }
  }
}
