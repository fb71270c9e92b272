/*
 * Builds bar charts of walked distance from TripAnalytics.Stats, one of weekly totals limited to a
 * timestamp range and one of yearly totals. Each map entry becomes a bar at a running index, and
 * its date or year label is stored under the same index for the X axis. Values are converted to
 * miles when the unit preference asks for it. createDistancePerWeekChart remembers its stats and
 * chart so that changeDateWeekRange can redraw that chart for a new range. Until the weekly chart
 * has been built, changeDateWeekRange does nothing.
 */
package net.ixteto.walktracker.fragments.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.TripAnalytics;

public class StatsChartManager extends ChartManager {

    /**
     * Short localized date pattern in the device's default locale, fixed when the class loads and
     * used for the weekly bar labels.
     */
    public static final DateTimeFormatter FORMAT_DATE = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.getDefault());

    /**
     * Set by createDistancePerWeekChart and reused by changeDateWeekRange; both fields stay null
     * until the first weekly chart is built.
     */
    private CombinedChart chartDistancePerWeek;

    private TripAnalytics.Stats stats = null;

    /**
     * Keeps the application context instead of the one passed in, so the manager does not hold on
     * to the caller's context.
     */
    public StatsChartManager(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Change graph after date range has changed
     *
     * @param startTimestamp
     * @param endTimestamp
     */
    public void changeDateWeekRange(float startTimestamp, float endTimestamp) {
        if (stats != null && chartDistancePerWeek != null) {
            createDistancePerWeekChart(stats, chartDistancePerWeek, startTimestamp, endTimestamp);
        }
    }


    /**
     * Bar indices start at 1 and follow insertion order: the third entry added gets index 3, with
     * its formatted date under key 3. The distance is treated as kilometres and converted per
     * entry when displayInMile is set.
     */
    private void addDistancePerWeekEntry(SparseArray<String> indexLabelMap, List<BarEntry> valueList, LocalDate date, float distance) {
        int index = indexLabelMap.size() + 1;
        indexLabelMap.put(index, date.format(FORMAT_DATE));

        if (displayInMile) {
            distance = MetricHelper.convertKmToMile(distance);
        }

        BarEntry barEntry = new BarEntry(index, distance);

        valueList.add(barEntry);
    }

    /**
     * Uses the same indexing as the weekly entries, labelled with the year number instead of a
     * date.
     */
    private void addDistancePerYearEntry(SparseArray<String> indexLabelMap, List<BarEntry> valueList, Integer year, float distance) {
        int index = indexLabelMap.size() + 1;
        indexLabelMap.put(index, year.toString());

        if (displayInMile) {
            distance = MetricHelper.convertKmToMile(distance);
        }

        BarEntry barEntry = new BarEntry(index, distance);

        valueList.add(barEntry);
    }

    public void createDistancePerWeekChart(TripAnalytics.Stats stats, CombinedChart chartDistancePerWeek, float startTimestamp, float endTimestamp) {
        if (stats != null && chartDistancePerWeek != null) {
            this.stats = stats;
            this.chartDistancePerWeek = chartDistancePerWeek;

            final Map<LocalDate, Double> distancePerWeek = stats.distancePerWeek();
            List<BarEntry> valueList = new ArrayList<>();
            SparseArray<String> indexLabelMap = new SparseArray<>();

            // Re-read on every build, so a changed unit preference applies on the next redraw.
            // listBarEntriesToBarData also reads it for the legend unit.
            displayInMile = SettingsUtils.parseFromPreferencesUseMile(context);

            // Each week's date is turned into epoch milliseconds at local midnight and kept only
            // if it lies within the inclusive range. Bars are added in the map's iteration order.
            // If no week falls in the range, a chart with no bars is still built.
            distancePerWeek.forEach((date, distance) -> {

                // Timestamp of the date in the graph
                float localDateTimestamp = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

                // Filter out all which are not within the filter
                if (localDateTimestamp >= startTimestamp && localDateTimestamp <= endTimestamp) {
                    addDistancePerWeekEntry(indexLabelMap, valueList, date, distance.floatValue());
                }
            });

            createCombinedChart(chartDistancePerWeek, indexLabelMap, valueList);
        }
    }

    /**
     * Unlike the weekly chart, neither argument is remembered, so a later range change does not
     * affect this chart.
     */
    public void createDistancePerYearChart(TripAnalytics.Stats stats, CombinedChart chartDistancePerYear) {
        if (stats != null && chartDistancePerYear != null) {
            final Map<Integer, Double> distancePerYear = stats.distancePerYear();
            List<BarEntry> valueList = new ArrayList<>();
            SparseArray<String> indexLabelMap = new SparseArray<>();

            displayInMile = SettingsUtils.parseFromPreferencesUseMile(context);

            distancePerYear.forEach((year, distance) -> {
                addDistancePerYearEntry(indexLabelMap, valueList, year, distance.floatValue());
            });

            createCombinedChart(chartDistancePerYear, indexLabelMap, valueList);
        }
    }

    /**
     * A bar width of 1.0 equals the spacing between consecutive indices, so neighbouring bars
     * touch. Values above the bars are rounded to whole numbers, so 12.6 shows as 13. Both Y axes
     * start at 0 and the right one is hidden, leaving the left axis for the single data set.
     */
    private void createCombinedChart(CombinedChart combinedChart, SparseArray<String> indexLabelMap, List<BarEntry> valueList) {
        CombinedData combinedData = new CombinedData();
        combinedData.setData(listBarEntriesToBarData(valueList));
        combinedData.getBarData().setBarWidth(1.0f);
        combinedData.getBarData().setDrawValues(true);
        combinedData.getBarData().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "" + Math.round(value);
            }
        });
        combinedData.getBarData().setValueTextSize(11f);
        combinedData.getBarData().setValueTextColor(Color.BLACK);

        combinedChart.setData(combinedData);

        configChart(combinedChart, new MyXAxisValueFormatter(indexLabelMap));

        combinedChart.getAxisLeft().setAxisMinimum(0f);
        combinedChart.getAxisRight().setAxisMinimum(0f);

        combinedChart.getAxisRight().setEnabled(false);

        // notifyDataSetChanged makes the chart recompute its ranges from the new data before the
        // final redraw.
        combinedChart.invalidate();
        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();
    }

    /**
     * The legend label joins the distance string with the km or miles unit string. The two colours
     * are applied in turn across the bars, so adjacent bars alternate. Highlighting on touch is
     * turned off.
     */
    private BarData listBarEntriesToBarData(List<BarEntry> barEntries) {

        List<IBarDataSet> dataSets = new ArrayList<>();

        BarDataSet barDataSet = new BarDataSet(barEntries, context.getString(R.string.chart_distance) + " (" + context.getString(displayInMile ? R.string.chart_miles : R.string.chart_km) + ")");
        barDataSet.setDrawValues(true);
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(0, 0, 128));
        colors.add(Color.rgb(70, 130, 180));
        barDataSet.setColors(colors);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setHighlightEnabled(false);

        dataSets.add(barDataSet);


        return new BarData(dataSets);
    }

}
