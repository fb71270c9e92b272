// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// turns a value into the text shown for it.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
