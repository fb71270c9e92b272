/*
 * Draws two line charts for one trip from its list of points: elevation gain and altitude profile
 * on chartView1, and speed on chartView2. createTripChart walks consecutive point pairs and
 * accumulates distance, speed and elevation gain. It emits one chart entry per group of pairs,
 * giving roughly a hundred entries whatever the trip length. The points are kept after the first
 * call, so each show-setter rebuilds both charts with the changed visibility. Before any points
 * are given, the setters only change the flags.
 */
package net.ixteto.walktracker.fragments.internal;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.domain.Point;

public class TripChartManager extends ChartManager {

    @SuppressWarnings("unused")
    private static final String TAG = "TripChartManager";

    private final LineChart chartView1;
    private final LineChart chartView2;

    /**
     * Visibility flags read during each rebuild; by default speed and the altitude profile are
     * shown and gain is hidden.
     */
    private final Fields fields = new Fields();

    private List<Point> points = null;

    public TripChartManager(Context context, LineChart chartView1, LineChart chartView2) {
        super(context);
        this.chartView1 = chartView1;
        this.chartView2 = chartView2;
    }

    /**
     * Each setter redraws straight away from the stored points.
     */
    public void setShowSpeed(boolean showSpeed) {
        fields.setShowSpeed(showSpeed);
        createTripChart();
    }

    public void setShowElevationGain(boolean showElevationGain) {
        fields.setShowElevationGain(showElevationGain);
        createTripChart();
    }

    public void setShowElevationProfile(boolean showElevationProfile) {
        fields.setShowElevationProfile(showElevationProfile);
        createTripChart();
    }

    /**
     * Stores the list so the show-setters can rebuild from it later.
     */
    public void createTripChart(List<Point> points, String tripName) {
        this.points = points;
        createTripChart();
    }

    /**
     * Does nothing for a null or empty list. A single point yields empty data sets.
     */
    private void createTripChart() {

        if (points != null && !points.isEmpty()) {
            Point prevPoint = null;
            float distanceTotal = 0;
            float speedTotal = 0;
            double gainTotal = 0;
            int i = 0;
            int index = 0;
            List<Entry> elevationListGain = new ArrayList<>();
            List<Entry> elevationListProfile = new ArrayList<>();
            List<Entry> speedList = new ArrayList<>();
            SparseArray<String> indexLabelMap = new SparseArray<>();

            final SimpleDateFormat formatTimeOfDay = new SimpleDateFormat("HH:mm", Locale.getDefault());

            displayInMile = SettingsUtils.parseFromPreferencesUseMile(context);

            double altitude = 0;
            boolean doShowElevationGain = false;

            // Size of a group in point pairs, minus one: an entry is emitted once the pair counter
            // exceeds divider. For 1000 points divider is 10, so every 11 pairs give one entry and
            // the 999 pairs give 90 entries. Below 50 points divider rounds to 0 and every pair
            // gives an entry. Pairs after the last complete group add to the totals but produce no
            // entry.
            int divider = Math.round(points.size() / 100f);

            // Loop all points
            for (Point point : points) {

                // The first point only becomes prevPoint; the work starts with the second point.
                if (prevPoint != null) {

                    // These Location objects exist only to call distanceTo, which returns metres.
                    // The provider strings are arbitrary labels.
                    Location from = new Location("1");
                    from.setLatitude(prevPoint.getLatitude());
                    from.setLongitude(prevPoint.getLongitude());

                    Location to = new Location("2");
                    to.setLatitude(point.getLatitude());
                    to.setLongitude(point.getLongitude());

                    double deltaTSeconds = 0d;
                    // To calculate the speed between two points, we need a time different...
                    // HACK: not all points may have a time set
                    if (point.getTimeAtPoint() > 0.0d) {
                        deltaTSeconds = point.getTimeAtPoint() - prevPoint.getTimeAtPoint();
                    }

                    // Determine the distance
                    float distance = from.distanceTo(to);

                    // distanceTotal is never reset, so each label shows the distance from the trip
                    // start. A pair without a positive time difference adds 0 to speedTotal but
                    // still counts in i, which lowers the group average.
                    distanceTotal += distance;
                    speedTotal += deltaTSeconds > 0 ? distance * 3600f / (float) deltaTSeconds : 0;


                    // Gain counts only when both points take their altitude from the web service
                    // and the altitude rises; drops are ignored. gainTotal keeps growing over the
                    // whole trip. When a pair does not qualify, altitude keeps its last qualifying
                    // value, starting at 0, so the profile repeats that value.
                    if (point.getAltitudeSource().equals(Point.AltitudeSource.WEBSERVICE) && prevPoint.getAltitudeSource().equals(Point.AltitudeSource.WEBSERVICE)) {

                        altitude = point.getAltitude();
                        if (altitude > prevPoint.getAltitude()) {

                            gainTotal += altitude - prevPoint.getAltitude();
                            doShowElevationGain = true;
                        }
                    }

                    i++;

                    if (i > divider) {
                        // Add one chart entry per group of points
                        float speedAverage = speedTotal / i;
                        float gainAverage = (float) gainTotal;
                        float distanceAverage = distanceTotal / 1000f;
                        float altitudeProfile = (float) altitude;

                        if (displayInMile) {
                            distanceAverage = MetricHelper.convertKmToMile(distanceAverage);
                            gainAverage = MetricHelper.convertMetersToFeet(gainAverage);
                            altitudeProfile = MetricHelper.convertMetersToFeet(altitudeProfile);
                            speedAverage = MetricHelper.convertKmToMile(speedAverage);
                        }

                        // Set distance at point (label under X-axis)
                        indexLabelMap.put(index, String.format(Locale.getDefault(), "%.1f", distanceAverage) + " " + context.getString(displayInMile ? R.string.chart_miles : R.string.chart_km) + " @ " + formatTimeOfDay.format(point.getTimeAtPoint()));

                        // Hidden series still get a data set below, just one without entries.
                        if (fields.isShowSpeed()) {
                            speedList.add(new Entry(index, speedAverage));
                        }

                        if (fields.isShowElevationGain()) {
                            elevationListGain.add(new Entry(index, gainAverage));
                        }

                        if (fields.isShowElevationProfile()) {
                            elevationListProfile.add(new Entry(index, altitudeProfile));
                        }

                        // index starts at 0 and is shared by both charts, so one label map serves
                        // both X axes.
                        index++;
                        speedTotal = 0;
                        i = 0;
                    }

                }
                prevPoint = point;
            }

            // Each legend label pairs the series name with the speed or height unit string chosen
            // by displayInMile.
            LineDataSet lineDataSetSpeed = new LineDataSet(speedList, context.getString(R.string.chart_speed) + " (" + context.getString(displayInMile ? R.string.chart_miles_h : R.string.chart_km_h) + ")");
            LineDataSet lineDataSetGain = new LineDataSet(elevationListGain, context.getString(R.string.chart_elevation_gain) + " (" + context.getString(displayInMile ? R.string.chart_feet : R.string.chart_meters) + ")");
            LineDataSet lineDataSetProfile = new LineDataSet(elevationListProfile, context.getString(R.string.chart_elevation_profile) + " (" + context.getString(displayInMile ? R.string.chart_feet : R.string.chart_meters) + ")");

            lineDataSetSpeed.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            lineDataSetGain.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            lineDataSetProfile.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            lineDataSetSpeed.setDrawValues(false);
            lineDataSetGain.setDrawValues(false);
            lineDataSetProfile.setDrawValues(false);

            lineDataSetSpeed.setLineWidth(1f);
            lineDataSetGain.setLineWidth(1f);
            lineDataSetProfile.setLineWidth(1f);

            lineDataSetSpeed.setColor(Color.RED);
            lineDataSetGain.setColor(Color.BLUE);
            lineDataSetProfile.setColor(Color.RED);

            lineDataSetSpeed.setDrawCircles(false);
            lineDataSetGain.setDrawCircles(false);
            lineDataSetProfile.setDrawCircles(false);

            lineDataSetSpeed.setDrawFilled(true);
            lineDataSetProfile.setDrawFilled(true);

            // Gain and profile use the right Y axis of chartView1; speed keeps the default axis.
            lineDataSetGain.setAxisDependency(YAxis.AxisDependency.RIGHT);
            lineDataSetProfile.setAxisDependency(YAxis.AxisDependency.RIGHT);

            LineData lineDataElevation = null;

            // chartView1 gets data only if at least one qualifying altitude rise occurred.
            // Otherwise its data is set to null, which drops the profile as well as the gain, even
            // when the profile is enabled.
            if (doShowElevationGain) {
                lineDataElevation = new LineData(lineDataSetGain, lineDataSetProfile);
            }

            LineData lineDataSpeed = new LineData(lineDataSetSpeed);

            chartView1.setData(lineDataElevation);
            chartView2.setData(lineDataSpeed);

            configChart(chartView1, new MyXAxisValueFormatter(indexLabelMap));
            chartView1.invalidate();

            configChart(chartView2, new MyXAxisValueFormatter(indexLabelMap));
            chartView2.invalidate();
        }
    }

    /**
     * Holds the three visibility flags that createTripChart checks for each entry.
     */
    private static class Fields {
        private boolean showSpeed = true;
        private boolean showElevationGain = false;
        private boolean showElevationProfile = true;

        public boolean isShowSpeed() {
            return showSpeed;
        }

        public void setShowSpeed(boolean showSpeed) {
            this.showSpeed = showSpeed;
        }

        public boolean isShowElevationGain() {
            return showElevationGain;
        }

        public void setShowElevationGain(boolean showElevationGain) {
            this.showElevationGain = showElevationGain;
        }

        public boolean isShowElevationProfile() {
            return showElevationProfile;
        }

        public void setShowElevationProfile(boolean showElevationProfile) {
            this.showElevationProfile = showElevationProfile;
        }
    }
}
