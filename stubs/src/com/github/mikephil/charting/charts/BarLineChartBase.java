// Stand-in for MPAndroidChart (not served by any registry here), written from the app's callers:
// a chart View that keeps the data and settings it is given and draws only its no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private float extraBottomOffset;
    private T data;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataPaint.setColor(Color.DKGRAY);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    /** Nothing is computed from the data here, so the chart only needs to be drawn again. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the empty state is drawn: null data or data sets without entries.
        if (!hasEntries()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
        }
    }

    private boolean hasEntries() {
        if (data != null) {
            for (IDataSet set : data.getDataSets()) {
                if (set.getEntryCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
