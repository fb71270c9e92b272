/*
 * Shows weekly and yearly distance charts and an HTML summary of streaks, trip count, total
 * distance and best week for the trips recorded by the app, and lets that summary be shared as an
 * image. onCreateView looks up the views, wires the range slider to the StatsChartManager so
 * moving its thumbs changes the charts' date range, and prepares the screenshot file. onResume
 * reloads the trips on every resume, sets the slider bounds, computes the stats and rebuilds both
 * charts and the summary. onDestroyView drops the view and manager references. Sharing first
 * writes a screenshot of the summary web view to the file, then sends it through a FileProvider
 * URI.
 */
package net.ixteto.walktracker.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.slider.RangeSlider;

import java.io.File;
import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.TripAnalytics;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.fragments.internal.ScreenshotUtils;
import net.ixteto.walktracker.fragments.internal.StatsChartManager;
import net.ixteto.walktracker.fragments.internal.TripsChartManager;

/**
 * A fragment showing distance charts and streak statistics of the recorded trips.
 */
public class DistancesChartFragment extends Fragment {
	private static final String TAG = "DistancesChartFragment";
	/**
	 * Name of the streak summary screenshot, placed in the app's external files directory and
	 * shared through a FileProvider.
	 */
	private static final String FILE_STREAKS = "streaks.png";

	/**
	 * Set in onCreateView; updateShareData writes or deletes it and getShareIntent builds its
	 * content URI.
	 */
	private File fileStreaks;

	/**
	 * Null when no context was available in onCreateView and again after onDestroyView; the slider
	 * listener and onResume both check for null before using it.
	 */
	private StatsChartManager statsManager;
	private CombinedChart chartDistancePerWeek;
	private CombinedChart chartDistancePerYear;
	private RangeSlider rangeSliderchartDistancePerWeek;

	private WebView textStreaks;

	/**
	 * Mandatory empty constructor for new instances. For instance, used when configuration changes such as for screen orientation changes.
	 */
	public DistancesChartFragment() {
	}

	/**
	 * Returns a new instance of this Fragment class.
	 */
	@SuppressWarnings("unused")
	public static DistancesChartFragment newInstance() {
		return new DistancesChartFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_distances_chart, container, false);

		textStreaks = view.findViewById(R.id.textStreaks);
		chartDistancePerWeek = view.findViewById(R.id.chartDistancePerWeek);

		rangeSliderchartDistancePerWeek = view.findViewById(R.id.rangeSliderchartDistancePerWeek);
		// Slider values are epoch milliseconds held as floats, so each label turns its value into
		// a local date in the system time zone.
		rangeSliderchartDistancePerWeek.setLabelFormatter(value -> Instant.ofEpochMilli((long) value)
				.atZone(ZoneId.systemDefault())
				.toLocalDate()
				.format(TripsChartManager.FORMAT_DATE));

		// The listener runs on every change; the range is passed on only when both thumbs exist
		// and a manager is set.
		rangeSliderchartDistancePerWeek.addOnChangeListener((slider, value, fromUser) -> {
			List<Float> values = slider.getValues();

			if(values.size() == 2 && statsManager != null) {
				statsManager.changeDateRange(values.get(0), values.get(1));
			}
		});

		chartDistancePerYear = view.findViewById(R.id.chartDistancePerYear);

		// getContext is null when the fragment is not attached; then no manager is created and the
		// charts are not filled.
		Context context=getContext();
		if (context != null)	{
			statsManager = new StatsChartManager(context, chartDistancePerWeek, chartDistancePerYear);
		}

		File path = requireActivity().getExternalFilesDir(null);
		fileStreaks = new File(path, DistancesChartFragment.FILE_STREAKS);

		// Without this the fragment receives no onCreateOptionsMenu or onPrepareOptionsMenu calls.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Release views to prevent memory leaks
		textStreaks = null;
		chartDistancePerWeek = null;
		rangeSliderchartDistancePerWeek = null;
		chartDistancePerYear = null;
		// The manager holds the chart views, so it is released with them.
		statsManager = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Nothing is shown or updated when the list is null or empty.
		List<Trip> tripsRecordedByApp = TripsDataSource.getInstance().getTripsRecordedByApp();
		if (tripsRecordedByApp!=null && !tripsRecordedByApp.isEmpty()) {
			float startTime, endTime;

			// Set the start and stop time as LAST and FIRST trip
			startTime = tripsRecordedByApp.get(tripsRecordedByApp.size() - 1).getEndPointTime();
			// The last trip's end time becomes the lower bound and the first trip's the upper
			// bound, so the list must be ordered newest first for valueFrom to stay below valueTo;
			// with a single trip both would be equal, so one day is added.
			if(tripsRecordedByApp.size()==1) {
				// One day in milliseconds
				endTime = 86400000f + startTime;
			} else {
				endTime = tripsRecordedByApp.get(0).getEndPointTime();
			}

			rangeSliderchartDistancePerWeek.setValueFrom(startTime);
			rangeSliderchartDistancePerWeek.setValueTo(endTime);
			// The lower thumb sits at 70% of the span and the upper one at its end, e.g. for a
			// span of 864,000,000 ms the lower thumb lands 604,800,000 ms after the start, showing
			// the last 30%.
			rangeSliderchartDistancePerWeek.setValues(startTime + Math.round((endTime - startTime) * 0.7), endTime);

			TripAnalytics.Stats stats = TripAnalytics.calculateStats(tripsRecordedByApp, DayOfWeek.MONDAY, 3.0);
			Log.d(TAG, "Stats: " + stats);

			if (statsManager != null) statsManager.createCharts(stats);

			DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.getDefault());
			final boolean useMile = SettingsUtils.parseFromPreferencesUseMile(getContext());
			int totalDistance = Utils.calculateTotalDistance(tripsRecordedByApp);
			if (useMile) {
				totalDistance = Math.round(MetricHelper.convertKmToMile(totalDistance));
			}
			// The best week is rounded to whole units before any mile conversion, so in mile mode
			// it is rounded twice.
			long weekMaxDistance = Math.round(stats.bestWeekDistance());
			if (useMile) {
				weekMaxDistance = Math.round(MetricHelper.convertKmToMile(weekMaxDistance));
			}
			// Applied to every element of the summary through the wildcard CSS rule below.
			String sizeFont="12";

			String summaryText = "<style>* { font-size: "+sizeFont+"px; }</style>"+
					"<h2>Streaks</h2>"+
					"<table>";

			// A streak row is added only when its length is positive and its start date is known;
			// otherwise the row is left out.
			if(stats.longestStreak()>0 && stats.longestStart()!=null) {
				summaryText = summaryText + "<tr><td>Longest:</td><td>" + stats.longestStreak() + " days</td><td>Started at: " + stats.longestStart().format(formatter) + "</td></tr>";
			}

			if(stats.lastStreak()>0 && stats.lastStart()!=null) {
				summaryText = summaryText + "<tr><td>Last:</td><td>" + stats.lastStreak() + " days</td><td>Started at: " + stats.lastStart().format(formatter) + "</td></tr>";
			}

			// A zero current streak shows NONE, while a nonzero one without a start date adds no
			// row; the marker (*) flags a current streak that is also the longest.
			if(stats.currentStreak()!=0) {
				if(stats.currentStart()!=null) {
					summaryText = summaryText + "<tr><td>Current" + (stats.isCurrentStreakLongest() ? " (*) " : "") + ":</td><td>" + stats.currentStreak() + " days</td><td>Started at: " + stats.currentStart().format(formatter) + "</td></tr>";
				}
			} else {
				summaryText = summaryText + "<tr><td>Current:</td><td>NONE</td><td></td></tr>";
			}

			// DecimalFormat("#") prints the whole number without grouping separators or decimals;
			// the unit follows the mile preference.
			summaryText = summaryText +
					"<tr><td>"+getString(R.string.message_number_of_trips)+"</td><td>"+tripsRecordedByApp.size()+"</td></tr>"+
					"<tr><td>"+getString(R.string.message_total_distance)+"</td><td>"+new DecimalFormat("#").format(totalDistance)+" "+(useMile ? getString(R.string.chart_miles) : getString(R.string.chart_km))+"</td></tr>";

			// Shown only for a positive best week with a known start; the marker (*) flags the
			// current week when it is the best.
			if (weekMaxDistance>0 && stats.bestWeekStart()!=null) {
				summaryText = summaryText + "<tr><td>Best week"+(stats.isCurrentWeekBest() ? " (*) " : "")+":</td><td>" + new DecimalFormat("#").format(weekMaxDistance) + " " + (useMile ? getString(R.string.chart_miles) : getString(R.string.chart_km)) + "</td><td>" + stats.bestWeekStart().format(formatter) + "</td></tr>";
			}

			summaryText = summaryText + "</table>";

			// Loaded with no base URL and no history URL, as UTF-8 HTML.
			textStreaks.loadDataWithBaseURL(null, summaryText, "text/html", "UTF-8", null);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// For this fragment only the share group stays visible; the chart dataset, chart view and
		// wiki-share groups are hidden.
		menu.setGroupVisible(R.id.menu_group_chart_trips_dataset, false);
		menu.setGroupVisible(R.id.menu_group_chart_trip_dataset, false);

		menu.setGroupVisible(R.id.menu_group_share, true);

		menu.setGroupVisible(R.id.menu_group_chart_view, false);
		menu.setGroupVisible(R.id.menu_group_share_at_wiki, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragments_actions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		if (id == R.id.menu_share) {
			// Without the picture there is nothing to share
			if (this.updateShareData()) {
				startActivity(Intent.createChooser(getShareIntent(), getString(R.string.share_action_text)));
			}
			return true;
		}

		return true;
	}

	private boolean updateShareData() {
		// When the capture fails, any file left from an earlier share is deleted, so the file only
		// ever holds the latest successful screenshot.
		boolean isScreenshotTaken = ScreenshotUtils.takeScreenShotOfView(textStreaks, fileStreaks, null);

		if (!isScreenshotTaken && fileStreaks.exists()) {
			fileStreaks.delete();
		}
		return isScreenshotTaken;
	}

	private Intent getShareIntent() {
		Intent shareIntent = new Intent();

		ArrayList<Uri> imageUris = new ArrayList<>();

		// When the fragment is detached or has no activity, the intent comes back with no action,
		// extras or data.
		if (isAdded()) {
			Activity activity = getActivity();

			if (activity != null) {
				// The authority is the package name followed by a string resource suffix; it has
				// to match a declared FileProvider, or getUriForFile throws
				// IllegalArgumentException.
				imageUris.add(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + getString(net.ixteto.walktracker.common.R.string.dot_provider), fileStreaks));

				Analytics.logEvent(getActivity(), "Share", "DistancesChartFragment", "");

				final String subject = getString(R.string.share_subject_streaks);
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				// share_text is used as a format string that receives the subject, the long app
				// name and the share link, in that order.
				shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(
						getString(R.string.share_text),
						subject,
						getString(R.string.app_name_long),
						Utils.createShareLink(activity, "ttc", null)
				));
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
				// The data points at the first and only image; setFlags replaces any earlier flags
				// with the read grant so the chosen app can open the content URI.
				shareIntent.setDataAndType(imageUris.get(0), "*/*");
				shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		return shareIntent;
	}
}
