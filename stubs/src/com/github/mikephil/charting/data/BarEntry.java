// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// one bar of height y at position x.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
