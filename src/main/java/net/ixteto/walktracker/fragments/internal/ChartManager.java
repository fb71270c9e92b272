package net.ixteto.walktracker.fragments.internal;

import android.content.Context;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import net.ixteto.walktracker.R;

/**
 * A helper class which configures a bar chart.
 */
public class ChartManager {
    /** The name of the chart */
    protected String chartName = "";

    /** The context of e.g. the fragment calling this manager */
    protected final Context context;

    /** Is the distance in mile? */
    protected boolean displayInMile;

    /**
     * Default constructor
     * @param context;
     */
    public ChartManager(final Context context) {
        this.context = context;
    }

    /**
     * Does the default configuration i.e. used for all charts
     * @param chart to be configured
     */
    protected void configChart(final BarLineChartBase chart, final ValueFormatter xAxisValueFormatter) {
        final XAxis xAxis = chart.getXAxis();
        // Granularity 1 allows at most one label per whole x value, matching the integer keys used
        // by MyXAxisValueFormatter.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setLabelRotationAngle(30);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(xAxisValueFormatter);
        xAxis.setDrawGridLines(false);

        final YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawZeroLine(true);

        final Description d = new Description();
        // With chartName "Weekly" the text is "Weekly - " followed by the long app name; an empty
        // name gives only the app name.
        d.setText(chartName + ((!chartName.isEmpty()) ? " - " : "") + context.getString(R.string.app_name_long));
        chart.setDescription(d);

        chart.setNoDataText(context.getString(R.string.chart_no_data));
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(true);	// Enable right axis

        // Set enabled=false in case this bar chart has only one dataset; so no need to show the label in the legend (first in YAxis)
        boolean enableLegend = (chart.getData() != null && chart.getData().getDataSets() != null &&
                chart.getData().getDataSets().size() > 1);
        // The legend only appears with two or more datasets. With null data or a single dataset it
        // stays hidden.
        chart.getLegend().setEnabled(enableLegend);	// Enable legend
        chart.setExtraBottomOffset(10);	// Margin below the legend
    }

    /**
     * Formats the value of the axis x based on the long value e.g. from a trip
     * and set the string to be shown at the spot in the chart
     */
    protected static class MyXAxisValueFormatter extends ValueFormatter {
        /**
         * Maps whole x positions to their labels.
         */
        private final SparseArray<String> xValues;

        MyXAxisValueFormatter(final SparseArray<String> xValues) {
            this.xValues = xValues;
        }

        @Override
        public String getFormattedValue(final float value) {
            // The cast truncates toward zero, so 2.9 reads key 2. A position with no label shows
            // as an empty string.
            final String s = xValues.get((int) value);
            return s != null ? s : "";
        }
    }

}
