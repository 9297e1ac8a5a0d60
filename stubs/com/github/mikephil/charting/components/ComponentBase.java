/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not served: what the axes and the
 * legend share.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    boolean enabled = true;

    /** Turns the component on or off. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
