// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// a series drawn as a line, with its line settings.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    public enum Mode { HORIZONTAL_BEZIER }

    private Mode mode;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawFilled;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }
}
