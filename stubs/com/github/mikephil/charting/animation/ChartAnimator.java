/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the chart's animation
 * phase. The stand-in does not animate, so the phase is always 1.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    /** Phase x. */
    public float getPhaseX() {
        return 1f;
    }
}
