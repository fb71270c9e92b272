/*
 * Covers the chart of one shown trip and the four pages of the Charts tab. Trips are stored
 * through TripsDataSource or the ShareTripTest helpers, MainActivity is built, and the
 * MPAndroidChart charts are read through their data sets: entries counts the points of a set and y
 * reads one y value by reflection. Toolbar menu actions toggle data sets, and onPreparePanel is
 * called again to check that a toggle survives the menu being prepared anew. Sharing is checked
 * through the chooser intent's nested ACTION_SEND_MULTIPLE intent and its stream Uris.
 */
package net.ixteto.walktracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.BasicTrip.SourceType;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.managers.follow.FollowManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The chart of one trip and the Charts tab. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
  @Before
  public void setUp() {
  }

  private static int entries(View chart, int set) {
    // Fails with a ClassCastException for a view that is not a bar or line chart; a chart with no
    // data, such as the GPS-only elevation chart below, has null data.
    return ((BarLineChartBase<?>) chart).getData().getDataSets().get(set).getEntryCount();
  }

  private static float y(View chart, int set, int entry) {
    // Entry exposes no plain field access here, so the private "entries" list of the set and the
    // "y" field of the entry are read by reflection.
    List<Entry> entries = ReflectionHelpers.getField(((BarLineChartBase<?>) chart).getData().getDataSets().get(set), "entries");
    return ReflectionHelpers.getField(entries.get(entry), "y");
  }

  /** The chart menu of a shown trip draws its elevation and speed; gain is toggled; share PNG. */
  @Test
  public void tripChartShowsElevationAndSpeed() {
    Host.wifi();
    List<Point> points = FollowManagerTest.routeEastThenSouth();
    // Point i gets altitude 100 + i m from the web service; the miles check below expects the
    // first profile entry at 102 m.
    for (int i = 0; i < points.size(); i++) {
      points.get(i).setAltitudeSource(Point.AltitudeSource.WEBSERVICE);
      points.get(i).setAltitude(100 + i);
    }
    Trip trip = ShareTripTest.storeTrip(points, SourceType.INTERNAL_MANUAL);
    // The same route with its own altitudes, not marked as web service values, is used at the end
    // to check that the elevation chart is left out.
    Trip gpsOnly = ShareTripTest.storeTrip(FollowManagerTest.routeEastThenSouth(), SourceType.INTERNAL_MANUAL);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShareTripTest.showTrip(activity, trip);

    shadowOf(activity).clickMenuItem(R.id.menu_show_chart);
    ShadowLooper.idleMainLooper();
    Fragment chart = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    View elevation = chart.requireView().findViewById(R.id.chartView1);
    View speed = chart.requireView().findViewById(R.id.chartView2);
    // 59 segments, one entry per two: elevation gain (off) and profile; speed.
    assertEquals(0, entries(elevation, 0));
    assertEquals(29, entries(elevation, 1));
    assertEquals(29, entries(speed, 0));
    Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    // performIdentifierAction runs the menu item as a tap on the toolbar would.
    menu.performIdentifierAction(R.id.action_show_elevation_gain_trip, 0);
    assertEquals(29, entries(elevation, 0));
    // The ticked gain stays when the menu is opened again
    activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
    assertEquals(29, entries(elevation, 0));

    // In miles the profile is drawn in feet, as its label says: 102 m are 335 ft
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_unitOfLength", "mile").commit();
    activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
    // The chart view is looked up again after the redraw, and entry 0 of set 1, the profile, is
    // compared with a tolerance of 1e-3.
    assertEquals(MetricHelper.convertMetersToFeet(102), y(chart.requireView().findViewById(R.id.chartView1), 1, 0), 1e-3);

    shadowOf(activity).clickMenuItem(R.id.menu_share);
    // The share starts a chooser whose EXTRA_INTENT holds the actual send intent with the PNG as
    // its first stream.
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    assertTrue(streams.get(0).getPath().endsWith("trip_chart.png"));

    // Without altitudes from the web service there is no elevation chart, speed stays.
    activity.onShowChart(gpsOnly.getId());
    ShadowLooper.idleMainLooper();
    chart = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    // The GPS-only trip has no web service altitudes, so the elevation chart has no data at all,
    // while the speed chart still has its 29 entries.
    assertNull(((BarLineChartBase<?>) chart.requireView().findViewById(R.id.chartView1)).getData());
    assertEquals(29, entries(chart.requireView().findViewById(R.id.chartView2), 0));
  }

  private static Trip trip(int id, int daysAgo, float km, double gain, SourceType source) {
    // The trip ends at noon local time daysAgo days before today, with a fixed average speed of 5;
    // a gain of -1 counts as unknown, as the elevation set below shows.
    LocalDate day = LocalDate.now().minusDays(daysAgo);
    Trip trip = new Trip(id, source, day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), 48.2, 16.37);
    trip.setDistanceInKilometers(km);
    trip.setAverageSpeedinKilometersPerHour(5);
    trip.setCumulativeElevationGainInMeters(gain);
    TripsDataSource.getInstance().addOrUpdateTrip(trip);
    return trip;
  }

  private static View page(MainActivity activity, int position) {
    ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(position, false);
    ShadowLooper.idleMainLooper();
    Fragment charts = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    return charts.getChildFragmentManager().findFragmentByTag("f" + position).requireView();
  }

  /** Charts tab pages: streaks, distance per week and per year, all trips; trips share with CSV. */
  @Test
  public void chartsTabShowsStreaksDistancesAndTrips() throws Exception {
    Host.wifi();
    TripsDataSource trips = TripsDataSource.getInstance();
    trips.init(RuntimeEnvironment.getApplication());
    // Removes every stored trip first, so the counts below reflect only the trips made here.
    trips.deleteTrips(trips.getTrips().stream().map(Trip::getId).collect(Collectors.toList()));
    trip(1, 400, 5, 50, SourceType.INTERNAL_MANUAL);
    trip(2, 2, 4, -1, SourceType.INTERNAL_MANUAL);
    trip(3, 1, 4, 30, SourceType.INTERNAL_AUTOMATIC);
    Trip newest = trip(4, 0, 4, 20, SourceType.INTERNAL_MANUAL);
    trip(5, 0, 10, 0, SourceType.IMPORTED); // imported trips are left out
    Set<LocalDate> weeks = new HashSet<>();
    Set<Integer> years = new HashSet<>();
    // The expected week and year counts come from the same four days, weeks keyed by their Monday;
    // how many distinct weeks there are depends on today.
    for (int d : new int[] {400, 2, 1, 0}) {
      LocalDate day = LocalDate.now().minusDays(d);
      weeks.add(day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
      years.add(day.getYear());
    }

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.butChart);
    ShadowLooper.idleMainLooper();
    TabLayout tabs = activity.findViewById(R.id.tabLayout);
    assertEquals(4, tabs.getTabCount());
    assertEquals(activity.getString(R.string.charts_tab_trips), tabs.getTabAt(3).getText().toString());

    WebView streaks = page(activity, 0).findViewById(R.id.textStreaks);
    String html = shadowOf(streaks).getLastLoadDataWithBaseURL().data;
    // Trips 2 days ago, yesterday and today make a run of 3 days, both the longest and the current
    // one; the trip 400 days ago stands alone.
    assertTrue(html, html.contains("<td>Longest:</td><td>3 days</td>"));
    assertTrue(html, html.contains("<td>Current (*) :</td><td>3 days</td>"));
    assertTrue(html, html.contains("<td>" + activity.getString(R.string.message_number_of_trips) + "</td><td>4</td>"));
    // The total covers only the four non-imported trips: 5 + 4 + 4 + 4 = 17 km.
    assertTrue(html, html.contains("</td><td>17 km</td>"));

    assertEquals(weeks.size(), entries(page(activity, 1).findViewById(R.id.chartDistancePerWeek), 0));
    assertEquals(years.size(), entries(page(activity, 2).findViewById(R.id.chartDistancePerYear), 0));
    View tripsChart = page(activity, 3).findViewById(R.id.chartView);
    assertEquals(4, entries(tripsChart, 0)); // distance bars
    assertEquals(4, entries(tripsChart, 1)); // average speed
    // Only 3 of the 4 trips have a known gain; trip 2 was stored with -1.
    assertEquals(3, entries(tripsChart, 2)); // elevation gain where known
    // Distance unticked: gone, also when the menu is opened again
    Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    // Unticking distance empties its set at once, and it stays empty after the menu is prepared
    // again.
    menu.performIdentifierAction(R.id.action_show_distance, 0);
    assertEquals(0, entries(tripsChart, 0));
    activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
    assertEquals(0, entries(tripsChart, 0));

    // Share of the trips chart: chart PNG and trips CSV, the text with all three values.
    shadowOf(activity).clickMenuItem(R.id.menu_share);
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Chart of my walks, recorded with WalkTracker - GPS walk tracker: "
        + activity.getString(R.string.share_url) + "ttc/na", send.getStringExtra(Intent.EXTRA_TEXT));
    List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    assertTrue(streams.get(1).getPath().endsWith("trips.csv"));
    // The CSV is written to the external files directory: one header line and the four
    // non-imported trips, newest first, with fields separated by '|'.
    List<String> csv = Files.readAllLines(new File(activity.getExternalFilesDir(null), "trips.csv").toPath());
    assertEquals(5, csv.size());
    assertTrue(csv.get(0), csv.get(0).startsWith("ENDPOINT_TIME_FRIENDLY|"));
    // For the newest trip the line holds its date-time, latitude, longitude, an empty field, then
    // distance 4.0, speed 5.0 and gain 20.0.
    assertEquals(newest.getDateTime() + "|48.2|16.37||4.0|5.0|20.0|", csv.get(1));
  }

  /** Trips that end a minute apart: the date range still runs from before to after. */
  @Test
  public void tripsEndingMinutesApartGetADateRange() {
    Host.wifi();
    TripsDataSource trips = TripsDataSource.getInstance();
    trips.init(RuntimeEnvironment.getApplication());
    trips.deleteTrips(trips.getTrips().stream().map(Trip::getId).collect(Collectors.toList()));
    Trip first = trip(1, 0, 4, 20, SourceType.INTERNAL_MANUAL);
    // The second trip ends 60000 ms, one minute, after the first and gets no distance, speed or
    // gain set.
    trips.addOrUpdateTrip(new Trip(2, SourceType.INTERNAL_MANUAL, first.getEndPointTime() + 60_000, 48.2, 16.37));

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.butChart);
    ShadowLooper.idleMainLooper();
    RangeSlider range = page(activity, 3).findViewById(R.id.rangeSlider);
    // Even with both trips so close together, the slider's range must not collapse to a single
    // value.
    assertTrue(range.getValueFrom() < range.getValueTo());
  }
}
