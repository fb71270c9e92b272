// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// the chart's description text.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
