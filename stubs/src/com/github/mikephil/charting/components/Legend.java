// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// whether the legend is shown.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
