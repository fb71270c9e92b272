// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// the x-axis settings, kept as given.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {
    /**
     * Only BOTTOM exists in this stub; MPAndroidChart also offers TOP, BOTH_SIDED, TOP_INSIDE and
     * BOTTOM_INSIDE.
     */
    public enum XAxisPosition { BOTTOM }

    private float granularity;
    private boolean granularityEnabled;
    private float labelRotationAngle;
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
