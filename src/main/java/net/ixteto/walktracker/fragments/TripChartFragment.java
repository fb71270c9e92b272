/*
 * Draws the charts of one trip, chosen through the "TRIP_ID" argument, and shares them as a
 * screenshot. On each resume it reads the id, builds the trip name, loads the trip's points and
 * hands them to TripChartManager when there are at least two. Checkable menu items toggle the
 * speed, elevation gain and elevation profile flags in the chart manager, and onPrepareOptionsMenu
 * copies their checked state into it again. Sharing first saves a screenshot of the charts
 * container to a file, then sends that file through a FileProvider URI in a chooser.
 */
package net.ixteto.walktracker.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.fragments.internal.ScreenshotUtils;
import net.ixteto.walktracker.fragments.internal.TripChartManager;
import net.ixteto.walktracker.trip.TripUtil;

public class TripChartFragment extends Fragment {
	private static final String TAG = TripChartFragment.class.getSimpleName();

    /**
     * Written to the app's external files directory and overwritten each time the user shares.
     */
    private static final String FILE_TRIP_CHART = "trip_chart.png";
	/**
	 * Read from the arguments on each resume; -1 when the key is missing.
	 */
	private int tripId;
	private String tripName;

	/**
	 * Loaded on each resume and destroyed in onDestroyView.
	 */
	private AdView adView;
	private LinearLayout charts;
	private LineChart chartView1, chartView2;
	private TextView chartTitle2;
	private TripChartManager chartManager;
	private File fileTripChart;

	public static TripChartFragment newInstance() {
		return new TripChartFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate the layout for this fragment
        final View thisView = inflater.inflate(R.layout.fragment_trip_chart, container, false);

		charts = thisView.findViewById(R.id.charts);
		chartView1 = thisView.findViewById(R.id.chartView1);
		chartView2 = thisView.findViewById(R.id.chartView2);
		chartTitle2 = thisView.findViewById(R.id.chartTitle2);
		// Draws into both charts; created again for each view and cleared in onDestroyView.
		chartManager = new TripChartManager(getActivity(), chartView1, chartView2);

		// Screenshot of the charts, used when sharing
		fileTripChart = new File(requireActivity().getExternalFilesDir(null), FILE_TRIP_CHART);

		// Inform Android that this fragment has some of its UI to contribute to the FragmentManager Actions Bar
		setHasOptionsMenu(true);

		return thisView;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();

		// Destroyed here because onResume loads a new ad view whenever the fragment comes back.
		if( adView != null ) {
			adView.destroy();
			adView = null;
		}

		charts = null;
		chartView1 = null;
		chartView2 = null;
		chartTitle2 = null;
		chartManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // AdMob ad
		if (isAdded()) {
			adView = Utils.loadAd(getActivity(), getString(R.string.adUnitId_WalkTracker_TripChartFragment));
		}

		// Check if an id is set in the arguments
		final Bundle b = getArguments();
		if(b!=null) {
			tripId = b.getInt("TRIP_ID", -1);
			// The name, built with the user's mile setting, labels the chart and becomes part of
			// the share subject and link.
			tripName = TripUtil.createTripName(getActivity(), TripsDataSource.getInstance().getTrip(tripId), true, SettingsUtils.parseFromPreferencesUseMile(getActivity()));

			// Rebuilt on every resume, so data that changed between visits is shown.
			createTripChart();
		}
    }

	private void createTripChart() {
		final List<Point> points = PointsDataSource.getInstance().getPoints(tripId);
		// A chart needs at least two points; a null list or one with zero or one point leaves the
		// charts untouched.
		if(points!=null && points.size()>1) {
			chartManager.createTripChart(points, tripName);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Only the single-trip chart options and the generic share group are shown for this
		// fragment.
		menu.setGroupVisible(R.id.menu_group_chart_trips_dataset, false);
		menu.setGroupVisible(R.id.menu_group_chart_trip_dataset, true);
		menu.setGroupVisible(R.id.menu_group_share_trip, false);
		menu.setGroupVisible(R.id.menu_group_share, true);
		menu.setGroupVisible(R.id.menu_group_chart_view, false);
		menu.setGroupVisible(R.id.menu_group_share_at_wiki, false);

		// The flags follow the checkable items, which keep the user's choice.
		chartManager.setShowSpeed(menu.findItem(R.id.action_show_speed).isChecked());
		chartManager.setShowElevationGain(menu.findItem(R.id.action_show_elevation_gain_trip).isChecked());
		chartManager.setShowElevationProfile(menu.findItem(R.id.action_show_elevation_profile).isChecked());
	}

	// Show the option menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragments_actions, menu);

        // Called right after inflation so the chart manager's flags match the items' checked state
        // from the start.
        onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
		if (itemId == R.id.menu_share) {
			// The screenshot is taken just before sharing, so the image matches the charts as they
			// are now displayed. Without it there is nothing to share.
			if (updateShareData()) {
				startActivity(Intent.createChooser(getShareIntent(), getString(R.string.share_action_text)));
			}
			return true;
		} else if (itemId == R.id.action_show_speed) {
			// Options menu items do not toggle their own check mark, so each checkable item flips
			// it here before passing the new state to the chart manager.
			item.setChecked(!item.isChecked());
			chartManager.setShowSpeed(item.isChecked());
			if (item.isChecked()) {
				// The second chart and its title follow the speed flag.
				chartView2.setVisibility(View.VISIBLE);
				chartTitle2.setVisibility(View.VISIBLE);
			} else {
				chartView2.setVisibility(View.GONE);
				chartTitle2.setVisibility(View.GONE);
			}
			return true;
		} else if (itemId == R.id.action_show_elevation_gain_trip) {
			item.setChecked(!item.isChecked());
			chartManager.setShowElevationGain(item.isChecked());
			return true;
		} else if (itemId == R.id.action_show_elevation_profile) {
			item.setChecked(!item.isChecked());
			chartManager.setShowElevationProfile(item.isChecked());
			return true;
		}

		// Any other item goes to the default handling.
		return super.onOptionsItemSelected(item);
	}

	private boolean updateShareData() {
    	// Remove a stale screenshot when taking a new one fails
		if(!ScreenshotUtils.takeScreenShotOfView(charts, fileTripChart, null)) {
			if(fileTripChart.exists()) {
				// Deleting the old file keeps an outdated image from being shared later; the
				// result of delete is ignored.
				fileTripChart.delete();
			}
			return false;
		}
		return true;
	}

	private Intent getShareIntent() {
        final Intent intent = new Intent();
		// Holds a single URI, because ACTION_SEND_MULTIPLE expects a list in EXTRA_STREAM.
		final ArrayList<Uri> uris = new ArrayList<>();
		if (isAdded()) {
			final Activity activity = getActivity();

			if( activity != null ) {
				// The authority is the package name plus the dot_provider string, which must match
				// a FileProvider the app declares.
				uris.add(
						FileProvider.getUriForFile(activity,
								activity.getApplicationContext().getPackageName() + getString(net.ixteto.walktracker.common.R.string.dot_provider)
								, fileTripChart)
				);

				// For example, a trip name of "Morning walk" gives the subject
				// "<share_subject_chart_of_trip> - Morning walk"; without a name the subject is
				// used alone.
				final String subject = getString(R.string.share_subject_chart_of_trip)
						+ (tripName != null ? (" - " + tripName) : "");

				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				// share_text takes three values: the subject, the long app name and a share link
				// built with "tc" and the trip name.
				intent.putExtra(Intent.EXTRA_TEXT,
						String.format(getString(R.string.share_text),
								subject,
								getString(R.string.app_name_long),
								Utils.createShareLink(activity, "tc", tripName)
						));
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				// A wildcard type, with the first and only URI as data.
				intent.setDataAndType(uris.get(0), "*/*");
				// Lets the receiving app read the content URI; setFlags replaces any flags set
				// before.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				Analytics.logEvent(getActivity(), "Share", TAG, tripName);
			}
		}
        // When the fragment is detached or has no activity, the intent comes back with no action,
        // extras or data.
        return intent;
    }
}
