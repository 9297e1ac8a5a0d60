/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: the legend; the
 * stand-in chart draws none (the app turns it off).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
