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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.domain.Trip;

/**
 * Draws all trips on one chart: the distance of each trip as a bar, its average speed and
 * elevation gain as lines. The trips, the date range and the shown series are kept so that each
 * change redraws at once.
 */
public class TripsChartManager extends ChartManager {

    /**
     * Resolved once with the default locale when the class loads.
     */
    public static final DateTimeFormatter FORMAT_DATE = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.getDefault());

    private final CombinedChart chart;

    private List<Trip> trips = null;

    /** Range of the trips' end times in epoch milliseconds, both inclusive; all trips until set. */
    private float startTimestamp = 0;
    private float endTimestamp = Float.MAX_VALUE;

    private boolean showAvgSpeed = true;
    private boolean showDistance = true;
    private boolean showElevationGain = true;

    public TripsChartManager(Context context, CombinedChart chart) {
        super(context);
        this.chart = chart;
    }

    /**
     * Change graph after date range has changed. Before createChartOfTrips the range is only kept.
     */
    public void changeDateRange(float startTimestamp, float endTimestamp) {
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        createChartOfTrips();
    }

    public void setShowAvgSpeed(boolean showAvgSpeed) {
        this.showAvgSpeed = showAvgSpeed;
        createChartOfTrips();
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
        createChartOfTrips();
    }

    public void setShowElevationGain(boolean showElevationGain) {
        this.showElevationGain = showElevationGain;
        createChartOfTrips();
    }

    public void createChartOfTrips(List<Trip> trips) {
        this.trips = trips;
        createChartOfTrips();
    }

    /**
     * X positions start at 1 and grow by one per trip within the range, oldest first; each label
     * is the trip's date. A hidden series, like a trip without elevation data, gets no entries.
     */
    private void createChartOfTrips() {
        if (trips == null) {
            return;
        }

        List<BarEntry> distanceList = new ArrayList<>();
        List<Entry> speedList = new ArrayList<>();
        List<Entry> gainList = new ArrayList<>();
        SparseArray<String> indexLabelMap = new SparseArray<>();

        displayInMile = SettingsUtils.parseFromPreferencesUseMile(context);

        // The trips come newest first, so they are walked backwards.
        for (int i = trips.size() - 1; i >= 0; i--) {
            final Trip trip = trips.get(i);
            // Compared as float, like the slider values it was set from.
            float endPointTime = trip.getEndPointTime();
            if (endPointTime < startTimestamp || endPointTime > endTimestamp) {
                continue;
            }

            int index = indexLabelMap.size() + 1;
            indexLabelMap.put(index, Instant.ofEpochMilli(trip.getEndPointTime()).atZone(ZoneId.systemDefault()).toLocalDate().format(FORMAT_DATE));

            float distance = trip.getDistanceInKilometers();
            float speed = (float) trip.getAverageSpeedinKilometersPerHour();
            float gain = (float) trip.getCumulativeElevationGainInMeters();
            if (displayInMile) {
                distance = MetricHelper.convertKmToMile(distance);
                speed = MetricHelper.convertKmToMile(speed);
                gain = MetricHelper.convertMetersToFeet(gain);
            }

            if (showDistance) {
                distanceList.add(new BarEntry(index, distance));
            }
            if (showAvgSpeed) {
                speedList.add(new Entry(index, speed));
            }
            if (showElevationGain && trip.isCumulativeElevationGainInMetersAvailable()) {
                gainList.add(new Entry(index, gain));
            }
        }

        BarDataSet distanceDataSet = new BarDataSet(distanceList, context.getString(R.string.chart_distance) + " (" + context.getString(displayInMile ? R.string.chart_miles : R.string.chart_km) + ")");
        distanceDataSet.setColor(Color.rgb(70, 130, 180));
        distanceDataSet.setDrawValues(false);
        distanceDataSet.setHighlightEnabled(false);
        distanceDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        List<IBarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(distanceDataSet);

        LineDataSet speedDataSet = new LineDataSet(speedList, context.getString(R.string.chart_speed) + " (" + context.getString(displayInMile ? R.string.chart_miles_h : R.string.chart_km_h) + ")");
        speedDataSet.setColor(Color.RED);
        speedDataSet.setDrawValues(false);
        speedDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // The gain in metres or feet is far larger than distance and speed, so it has the right
        // axis to itself.
        LineDataSet gainDataSet = new LineDataSet(gainList, context.getString(R.string.chart_elevation_gain) + " (" + context.getString(displayInMile ? R.string.chart_feet : R.string.chart_meters) + ")");
        gainDataSet.setColor(Color.BLUE);
        gainDataSet.setDrawValues(false);
        gainDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(new BarData(barDataSets));
        combinedData.setData(new LineData(speedDataSet, gainDataSet));

        chart.setData(combinedData);

        configChart(chart, new MyXAxisValueFormatter(indexLabelMap));

        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisRight().setAxisMinimum(0f);

        chart.notifyDataSetChanged();
        chart.invalidate();
    }
}
