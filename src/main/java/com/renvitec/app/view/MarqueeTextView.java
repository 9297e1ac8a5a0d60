/*
 * TextView that always reports itself as focused, so marquee scrolling runs without the view
 * holding real input focus.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * TextView runs its marquee only for a focused or selected view, and returning true here
     * satisfies that check.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
