// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// one value y at position x.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
