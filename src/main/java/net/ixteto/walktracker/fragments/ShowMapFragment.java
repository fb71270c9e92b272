/*
 * Base fragment that shows one stored trip on a map and guides the user along it, leaving the map
 * drawing to subclasses through abstract hooks. When resumed it reads the trip id from the
 * arguments, loads the trip and its points, hands the points to FollowManager, writes a GPX file
 * and asks the subclass to draw the track. The subclass later calls createDataForMap to get an
 * HTML statistics table and difficulty level, and loadMapPostProcessing to take a snapshot and
 * check the wiki. Following runs startFollowing, then the notification permission check on newer
 * SDKs, then startFollowing2 and startFollowing3. FollowManager callbacks then update the status
 * text, compass, direction icon and position marker.
 */
package net.ixteto.walktracker.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.activities.ShareImageActivity;
import net.ixteto.walktracker.activities.WikiWizardActivity;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.FollowSettings;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.fragments.internal.CommonFragment;
import net.ixteto.walktracker.fragments.internal.FragmentFollowUtils;
import net.ixteto.walktracker.fragments.internal.ShareSelectionDialog;
import net.ixteto.walktracker.managers.follow.FollowManager;
import net.ixteto.walktracker.managers.follow.FollowUtils;
import net.ixteto.walktracker.managers.follow.domain.Hint;
import net.ixteto.walktracker.managers.follow.listeners.FollowManagerListener;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.tasks.QueryArticleInWikiTask;
import net.ixteto.walktracker.trip.GpxFileCreator;
import net.ixteto.walktracker.trip.TripDurationHelper;
import net.ixteto.walktracker.trip.TripHelper;
import net.ixteto.walktracker.trip.TripUtil;

import permissions.dispatcher.PermissionRequest;

/**
 * Registered as a FollowManager listener only between onResume and onPause, so hints and locations
 * received while paused never reach the GUI code.
 */
public abstract class ShowMapFragment extends CommonFragment implements QueryArticleInWikiTask.QueryArticleInWikiListener, FollowManagerListener {
	private static final String TAG = "ShowMapFragment";

	/**
	 * Milliseconds each button tooltip stays before it dismisses itself; shared by the follow,
	 * snap, auto-zoom and reverse tooltips.
	 */
	protected static final long TOOLTIP_BUTTON_FOLLOW_AUTODISMISS_TIME = 3000;
	
	/**
	 * Coarse level passed to loadDataIntoMap, derived in createDataForMap from the numeric
	 * tripDifficulty: above 0 is EASY, above 20 MODERATE, above 40 HEAVY.
	 */
	public enum TripDifficulty {
		EASY,
		MODERATE,
		HEAVY
	}
	
	protected RadioButton radioButtonStart, radioButtonStop;
	protected Button buttonReverse;
	protected ImageView compass, compassNeedle;
	protected ToggleButton buttonAutoZoom, buttonSnapPosition;
	protected ImageView indicatorDirection, indicatorOnTrack;
	protected AdView adView;
	protected TrackManager trackManager;
	protected FollowManager followManager;
	
	/**
	 * Display name built in retrievePointsOfTrack; used for the GPX metadata, share intents and
	 * analytics events.
	 */
	protected String tripName;
	protected int tripId;
	/**
	 * Copied from the Trip on load; 0 or less means no difficulty level is shown.
	 */
	protected double tripDifficulty;
	protected File fileThumbnail;
	protected File fileTripMap;
	protected File fileTripGpx;
	protected List<Point> points;
	
	/**
	 * Suffixes joined to "trip_map_<id>" and "trip_<id>" to form the per-trip file names in the
	 * external files directory.
	 */
	private static final String FILE_TRIP_MAP = ".png";
	private static final String FILE_TRIP_GPX = ".gpx";

	/**
	 * Same as tripName but with every '|' replaced by '-'; used for the wiki lookup and the wiki
	 * wizard.
	 */
	private String tripNameWiki;
	private File filesDirectory;
	private boolean articleAtWiki = false;
	/**
	 * Non-null while a post-processing run is scheduled or has run; loadMapPostProcessing
	 * schedules only while it is null, and only onPause and turnGuiIntoFollowingState reset it.
	 */
	private ScheduledFuture<?> loadMapPostProcessingScheduledFuture = null;
	/**
	 * Static, so every instance of every subclass shares this single worker thread for the delayed
	 * snapshot and wiki query.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	private AlertDialog progressDialog;
	private AlertDialog shareSelectionDialog = null;

	/**
	 * Last angles applied to the compass views; each new hint animates from these old values to
	 * the new ones.
	 */
	private float compassAngle = 0, compassNeedleAngle = 0;
	/**
	 * Most recent hint from FollowManager, kept even while the fragment is hidden so the position
	 * can be redrawn once the map is ready.
	 */
	private Hint hint;

	protected Trip trip = null;
	/**
	 * HTML statistics table last built by createDataForMap; sharePicture sends this same markup as
	 * the statistics extra.
	 */
	private String infoMessage = "";

	private boolean fileTripGpxFilled = false; // True when GPX-file is created
	private boolean followShowDirectionChangePoint = false; // Shows marker in map for position where direction changes 

	protected ShowTripChartListener showTripChartListener;
	/**
	 * Implemented by the host to open the chart for a trip id; called from the show-chart menu
	 * item only while set, and cleared in onDestroyView.
	 */
	public interface ShowTripChartListener {
		public void onShowChart(int tripId);
	}

	/**
	 * Meant to be called by the subclass while it creates its view; the GPX and map paths in
	 * retrievePointsOfTrack depend on filesDirectory set here.
	 */
	protected void onCreateViewActions(View view) {
		FragmentActivity fragmentActivity = getActivity();
		if(fragmentActivity!=null)
		{
			filesDirectory = fragmentActivity.getExternalFilesDir(null);
		}

		// Without this, onCreateOptionsMenu is never called and the share and chart menu never
		// appears.
		setHasOptionsMenu(true);
		createProgressDialog();
	}
	
	/**
	 * The dialog is created once per view and reused by retrievePointsOfTrack and
	 * createDataForMap, which only change its title and show or dismiss it.
	 */
	private void createProgressDialog()
	{
		Context context=getContext();
		if(context!=null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(R.layout.dialog_progress);
			// Cancelable, so the user can dismiss the loading dialog with back while the trip is
			// still loading.
			builder.setCancelable(true);
		
			progressDialog = builder.create();
			progressDialog.setTitle(R.string.message_trip_loading);
		}
	}
	
	/**
	 * Dismisses any dialog still showing before dropping the reference, so a dialog is not left
	 * attached to a window that is going away.
	 */
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
		if(adView!=null)
		{
		    adView.destroy();
		    adView = null;
		}

	    if(progressDialog != null && progressDialog.isShowing()){
	    	progressDialog.dismiss();
	    }
	    progressDialog=null;
	    
	    if(shareSelectionDialog != null && shareSelectionDialog.isShowing()){
	    	shareSelectionDialog.dismiss();
	    }
	    shareSelectionDialog=null;
	    
	    showTripChartListener = null;
	}
	
	/**
	 * isAdded guards getString and getActivity, which need an attached fragment.
	 */
	private void showFollowButtonHint() {

		if (isAdded()) {
			Utils.showToolTip(getActivity(), radioButtonStart, getString(R.string.hint_button_follow), TOOLTIP_BUTTON_FOLLOW_AUTODISMISS_TIME);
		}
	}

	/**
	 * Each resume redoes the listener registration and trip check, because onPause undoes them.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Feeds getUserVisibleHint, which queryArticleInWiki checks before starting a network
		// lookup.
		super.setUserVisibleHint(true);

		FollowManager f = FollowManager.getInstance();
		
		// Update GUI with most recent hint we got before..
		if(f.isFollowing())
		{
			Hint lastHint=f.getLastHint();
			if(lastHint!=null)
			{
				// Replays the stored hint so the status text and compass show the current guidance
				// straight away instead of waiting for the next hint.
				onFollowHintReceived(lastHint);
			}
		}
		else
		{
			// Show Tooltip pointing at 'Follow', only when NOT already following..
			SettingsUtils.decTooltipCount(getActivity());
			showFollowButtonHint();
		}

		Analytics.logEvent(getActivity(), TAG, "show", "");
		
		// Registered before retrievePointsOfTrack, so hints that arrive while the track is drawn
		// are already delivered.
		f.addListener(this);
		
		// Loads the trip only when the argument id differs from the current one; otherwise it just
		// redraws the cached points.
		retrievePointsOfTrack();
	}

	/**
	 * The location permission check and track service start run on every start, including each
	 * return from the background.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Check permissions when opening Fragment/Activity
		askForLocationPermissionAndStartTrackService();
	}

	/**
	 * Undoes what onResume set up and stops a pending snapshot or wiki query so it cannot run
	 * against a paused fragment.
	 */
	@Override
	public void onPause() {
		super.onPause();

		super.setUserVisibleHint(false);

		visible = false;

		// Removes the listener from the followManager field, while onResume adds it through
		// FollowManager.getInstance().
		followManager.removeListener(this);
		
		// If currently postponed operation is running, cancel it...
		if(this.loadMapPostProcessingScheduledFuture!=null)
		{
			// cancel(true) also interrupts the scheduler thread if the task is already running.
			this.loadMapPostProcessingScheduledFuture.cancel(true);
			this.loadMapPostProcessingScheduledFuture=null;						
		}
	}

	public void setShowTripChartListener(ShowTripChartListener showTripChartListener) {
		this.showTripChartListener = showTripChartListener;
	}
	
	/**
	 * Each time the button is made visible it shows its tooltip again.
	 */
	protected void snapPositionButtonVisible(boolean visible)
	{
		if(buttonSnapPosition!=null)
		{
			// INVISIBLE rather than GONE keeps the button's layout space, so the other overlay
			// controls do not shift.
			buttonSnapPosition.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
			
			// When displayed, show tooltip
			if(visible && isAdded()) {
				Utils.showToolTip(getActivity(), buttonSnapPosition, getString(R.string.hint_button_snap_position), TOOLTIP_BUTTON_FOLLOW_AUTODISMISS_TIME);
			}
		}
	}
	
	/**
	 * Checks/unchecks snap position button
	 * @param checked
	 */
	private void snapPositionChecked(boolean checked)
	{
		buttonSnapPosition.setChecked(checked);
	}

	protected void autoZoomButtonVisible(boolean visible)
	{
		if(buttonAutoZoom!=null)
		{
			buttonAutoZoom.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
			
			// When displayed, show tooltip
			if(visible && isAdded()) {
				Utils.showToolTip(getActivity(), buttonAutoZoom, getString(R.string.hint_button_autozoom), TOOLTIP_BUTTON_FOLLOW_AUTODISMISS_TIME);
			}
		}
	}
	
	/**
	 * Checks/unchecks autoZoom- like button
	 * @param checked
	 */
	private void autoZoomChecked(boolean checked)
	{
		buttonAutoZoom.setChecked(checked);
	}
	
	/**
	 * Set-up correct paths (map, thumbnail and GPX) and switch to correct trip... Set 'points' to FollowManager
	 */
	void retrievePointsOfTrack() {
		// If the fragment is not added, has no arguments or no activity, nothing is loaded or
		// drawn.
		Bundle bundle=getArguments();
		if(isAdded() && bundle!=null) {
			Activity activity = getActivity();
			if (activity != null) {
				// A missing TRIP_ID gives -1, which still counts as a change and shows the dialog,
				// but loads nothing.
				int loadTripId = bundle.getInt("TRIP_ID", -1);
				// The int field starts at 0, so the first resume with a real trip id always
				// reloads; later resumes with the same id skip the database read and GPX creation.
				if (loadTripId != tripId) {
					tripId = loadTripId;

					// No map displayed, no trip...
					// Show dialog
					progressDialog.show();

					// Retrieve information from/to trip being displayed
					if (tripId != -1) {
						Log.d(TAG, "retrievePointsOfTrack - New/other trip selected: Set correct paths to map-, thumbnail- and GPX- files. Set 'points' to FollowManager and create GPX-file.");

						// When the trip is not found, tripName, the difficulty and the map and GPX
						// paths keep their old values, but the points are still read below.
						trip = TripsDataSource.getInstance().getTrip(tripId);
						if(trip!=null) {
							this.tripName = TripUtil.createTripName(activity, trip, true, SettingsUtils.parseFromPreferencesUseMile(activity));

							// Replace '|'-characters by '-'
							this.tripNameWiki = this.tripName.replace("|", "-");

							tripDifficulty=trip.getDifficulty();
							// The map and GPX files go to the external files directory, so other
							// apps can reach them through share intents.
							fileTripMap = new File(filesDirectory, "trip_map_" + trip.getId() + FILE_TRIP_MAP);
							fileTripGpx = new File(filesDirectory, "trip_" + trip.getId() + FILE_TRIP_GPX);
						}

						// The thumbnail is named from tripId rather than trip.getId(), so it is
						// set even when the trip lookup returned null.
						File filesDir = activity.getFilesDir();
						if (filesDir != null) {
							fileThumbnail = new File(filesDir, "thumb_" + tripId + ".png");

							// points is retrieved at this place to quickly hand them over to FollowManager, GPX- and Map-creator (post-process) later on..
							points = pointsDataSource.getPoints(tripId);
							// Only a valid list is handed to FollowManager, written to GPX and
							// drawn; otherwise the user sees the not-enough-points alert and the
							// map stays empty.
							if (TripHelper.isValidTrip(points)) {
								// Set points in FollowManager
								followManager.init(tripId, points);
								// Writes the file before drawing, so fileTripGpxFilled is known by
								// the time the menu and wiki checks ask for it.
								createGpxFile(points, tripName);

								// Call own/child implementation (child-specific, polylines will be different per module)
								drawTrackOnMap(points);
							} else {
								showAlert(getString(R.string.title_invalid_trip), getString(R.string.message_not_enough_points), R.drawable.warning_icon);
							}
						}
					}

					// Close dialog
					progressDialog.dismiss();
				} else {
					// No need to reload, draw on map now
					drawTrackOnMap(points);
				}
			}
		}
	}

	/**
	 * Build the trip's statistics and load them into the map.
	 *
	 * @param tripHelper
	 */
	protected void createDataForMap(TripHelper tripHelper) {
		// Only when Fragment exists
		if (isNotDestroyed()) {
			// Does nothing once the fragment is destroyed or when tripHelper is null, so a late
			// callback from the subclass cannot touch dead views.
			FragmentActivity fragmentActivity = getActivity();
			if (fragmentActivity != null && tripHelper != null) {

				progressDialog.setTitle(R.string.message_trip_adding_to_map);

				// Show text about trip's statistics to user
				Point beginPoint = tripHelper.getBeginPoint();
				// Begin and end points come from tripHelper; the title uses the begin point's time
				// formatted with TripDurationHelper.DATE_TIME_FORMAT.
				Point endPoint = tripHelper.getEndPoint();

				String title = "Track recorded at: " + TripDurationHelper.DATE_TIME_FORMAT.format(beginPoint.getTimeAtPoint());

				// Rebuilt from empty on every call, so toggling a field in the table and redrawing
				// never doubles rows.
				infoMessage = "";
				infoMessage += "<table style=\"width:100%; background-color:rgba(0, 0, 0, 0.5); color: white; font-size: 12px;\">";
				// An empty first row fixes the widths of four columns, label and value twice, for
				// all the rows below.
				infoMessage += "<tr><td style=\"width:20%\"></td><td style=\"width:30%\"></td><td style=\"width:20%\"></td><td style=\"width:30%\"></td></tr>";
				infoMessage += "<tr>";

				// One imperial flag chooses km versus miles, km/h versus mph and metres versus
				// feet for every value in the table.
				boolean imperial= SettingsUtils.parseFromPreferencesUseMile(fragmentActivity);

				// Bit mask of visible fields; each block below is added only when its bit is set,
				// and the WebAppInterface clears these bits when a cell is tapped.
				int infoFields = SettingsUtils.getTripShowInfoFields(fragmentActivity);

				if ((infoFields & SettingsUtils.TRIPS_SHOW_DISTANCE) > 0) {
					infoMessage += "<td onclick=\"TripInfoAndroid.disableField(1)\">" + getString(R.string.info_message_distance) + "</td><td>";
					if (!imperial) {
						infoMessage += TripHelper.DISTANCE_FORMAT.format(tripHelper.getDistanceInKilometers()) +
								" km";
					} else {
						infoMessage += TripHelper.DISTANCE_FORMAT.format(MetricHelper.convertKmToMile(tripHelper.getDistanceInKilometers())) +
								" miles";
					}
					infoMessage += "</td>";
				}

				float avgSpeed = tripHelper.getAverageSpeedinKilometersPerHour();
				// Requiring avgSpeed above 0 keeps the pace formula 60 / avgSpeed from dividing by
				// zero.
				if (((infoFields & SettingsUtils.TRIPS_SHOW_AVG_SPEED) > 0) && avgSpeed > 0) {

					boolean showPace = SettingsUtils.parseFromPreferencesTripsShowPace(fragmentActivity);

					if (showPace) {
						// Pace in minutes per km is 60 divided by km/h; for example 5 km/h gives
						// 60 / 5 = 12 min/km.
						float avgSpeedMinPerKm = 60 /  avgSpeed;
						infoMessage += "<td onclick=\"TripInfoAndroid.disableField(2)\">" + getString(R.string.info_message_pace) + "</td>";
						// Tapping the value cell flips the pace setting through the JavaScript
						// bridge, while tapping the label hides the field.
						infoMessage += "<td onclick=\"TripInfoAndroid.toggleShowPace()\">";
						if (!imperial) {
							infoMessage += TripHelper.DISTANCE_FORMAT.format(avgSpeedMinPerKm) + " min/km";
						} else {
							float avgSpeedMinPerMile = 60 / MetricHelper.convertKmToMile(avgSpeed);
							infoMessage += TripHelper.DISTANCE_FORMAT.format(avgSpeedMinPerMile) + " min/mile";
						}
					} else {
						infoMessage += "<td onclick=\"TripInfoAndroid.disableField(2)\">" + getString(R.string.info_message_speed) + "</td>";
						infoMessage += "<td onclick=\"TripInfoAndroid.toggleShowPace()\">";
						if (!imperial) {
							infoMessage += TripHelper.DISTANCE_FORMAT.format(avgSpeed) + " km/h";
						} else {
							infoMessage += TripHelper.DISTANCE_FORMAT.format(MetricHelper.convertKmToMile(avgSpeed)) + " mph";
						}
					}

					infoMessage += "</td>";
				}

				// Row two holds the duration and the date; a row can have fewer than four cells
				// when its fields are hidden or have no data.
				infoMessage += "</tr><tr>";

				// Show duration of trip..
				double durationMillis=tripHelper.getDurationInMillisec();
				// A duration of zero or less leaves the cell out, even when the field is enabled.
				if ((infoFields & SettingsUtils.TRIPS_SHOW_DURATION) > 0 && durationMillis > 0) {
					TripDurationHelper tripDurationHelper = new TripDurationHelper(durationMillis);
					String shortTripDuration = tripDurationHelper.getTripDuration().getAsShortString();

					infoMessage += "<td onclick=\"TripInfoAndroid.disableField(8)\">" + getString(R.string.info_message_duration) + "</td><td>" + shortTripDuration + "</td>";
				}
			
				// Show datetime of trip..
				String dateTime=tripHelper.getDateTime();
				// The date cell is added only when getDateTime returns a value.
				if ((infoFields & SettingsUtils.TRIPS_SHOW_DATE_TIME) > 0 && dateTime != null) {
					infoMessage += "<td onclick=\"TripInfoAndroid.disableField(4)\">" + getString(R.string.info_message_date) + "</td><td>" + tripHelper.getDateTime() + "</td>";
				}

				infoMessage += "</tr><tr>";

				double elevGainMeter=tripHelper.getCumulativeElevationGainInMeters();
				double elevLossMeter=tripHelper.getCumulativeElevationLossInMeters();
				// Loss is a negative number, so the row is shown when the gain is above 0 or the
				// loss is below -1 m; for example gain 0 and loss -0.5 leaves it out.
				if ((infoFields & SettingsUtils.TRIPS_SHOW_ELEVATION_GAIN) > 0 && (elevGainMeter>0 || elevLossMeter<-1)) {
					infoMessage += "<td onclick=\"TripInfoAndroid.disableField(32)\">Elev. gain/loss:</td><td>";
					if (elevGainMeter > 0) {
						infoMessage += "+";
						if (!imperial) {
							infoMessage += TripHelper.DISTANCE_FORMAT.format(elevGainMeter) + " m";

						} else {
							infoMessage += TripHelper.DISTANCE_FORMAT.format(MetricHelper.convertMetersToFeet((float) elevGainMeter)) + " f";
						}
					}
					// The space separates the gain part and the loss part, which may each be
					// missing.
					infoMessage += " ";
					if (elevLossMeter < -1) {
						if (!imperial) {
							infoMessage += TripHelper.DISTANCE_FORMAT.format(elevLossMeter) + " m";

						} else {
							infoMessage += TripHelper.DISTANCE_FORMAT.format(MetricHelper.convertMetersToFeet((float) elevLossMeter)) + " f";
						}
					}
					infoMessage += "</td>";
				}
	
				// The table is closed here; the difficulty is not part of the HTML but goes to
				// loadDataIntoMap as its own argument.
				infoMessage += "</tr></table>";

				// Calculate difficulty (default: null)
				TripDifficulty shortTripDifficulty = null;
				// For example a difficulty of 30 with the difficulty field enabled gives MODERATE;
				// a difficulty of 0 or a disabled field leaves it null.
				if (tripDifficulty > 0 && (infoFields & SettingsUtils.TRIPS_SHOW_DIFFICULTY) > 0) {
					shortTripDifficulty = TripDifficulty.EASY;
					if (tripDifficulty > 20) {
						shortTripDifficulty = TripDifficulty.MODERATE;
						if (tripDifficulty > 40) {
							shortTripDifficulty = TripDifficulty.HEAVY;
						}
					}
				}

				// Call own/child implementation (child-specific, polylines will be different per module)

				float averageSpeed = tripHelper.getAverageSpeedinKilometersPerHour();
				// The colourising speed limit is 10% above the average, for example 5 km/h gives
				// 5.5 km/h.
				loadDataIntoMap(title,
								infoMessage,
								shortTripDifficulty,
								beginPoint,
								endPoint,
								tripHelper.isImported(),
								tripHelper.isAutomatic(),
								SettingsUtils.parseFromPreferencesColorizeSpeed(fragmentActivity),
								SettingsUtils.parseFromPreferencesLineThickness(fragmentActivity),
								averageSpeed*1.1f,
								tripHelper.getDistanceInKilometers()
				);

				// Set before reflectStatusFollowManagerBackToGui, because the stopped-state code
				// removes the position marker only when mapInit is true.
				mapInit = true;
				reflectStatusFollowManagerBackToGui();
				updatePositionInMapWithLastReceivedPosition();

				// Closes the dialog whose title was switched to "adding to map" above.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Take SnapShot of map, query article at wiki
	 *
	 */
	protected void loadMapPostProcessing(){
		// Runs at most once until onPause or following clears the future, even when the subclass
		// calls it again on every map load.
		if(this.loadMapPostProcessingScheduledFuture==null)
		{
			// The 3-second delay gives the map time to render before the snapshot is taken.
			this.loadMapPostProcessingScheduledFuture=scheduler.schedule(() -> {
				Activity activity=getActivity();
				if(activity!=null)
				{
					// The snapshot touches views, so it is posted to the UI thread, while the wiki
					// query is started from the scheduler thread.
					activity.runOnUiThread(ShowMapFragment.this::takeScreenShot);

					queryArticleInWiki();
				}
			}, 3, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * Create GPX file from points and make it globally available, so other methods can read and share it
	 * @param points
	 * @param name
	 */
	private void createGpxFile(List<Point> points, String name) {
		// The flag is cleared first, so a failed create leaves it false and wiki sharing stays
		// hidden.
		fileTripGpxFilled=false;

		GpxFileCreator gpxFileCreator = new GpxFileCreator();
		gpxFileCreator.setFile(fileTripGpx);
		gpxFileCreator.setPoints(points);

		// The result of create marks whether the file can be shared and sent to the wiki wizard.
		fileTripGpxFilled = gpxFileCreator.create(getString(R.string.app_name_long), getString(R.string.app_url), name);
	}
	
	/**
	 * Shows or hides the compass and its needle together.
	 */
	protected void changeVisibilityOfCompass(boolean visible)
	{
		if(visible)
		{
			compass.setVisibility(View.VISIBLE);
			compassNeedle.setVisibility(View.VISIBLE);
		}
		else
		{
			// Running rotate animations are cleared before hiding, so the views do not keep
			// animating while invisible.
			compass.clearAnimation();
			compassNeedle.clearAnimation();
			
			compass.setVisibility(View.INVISIBLE);
			compassNeedle.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Used both when following starts and when the GUI is restored for a follow already running;
	 * showAlert separates the two cases.
	 */
	protected void turnGuiIntoFollowingState(boolean showAlert)
	{
		// Now following track, cancel running postprocessing. GUI must be cleared as much as possible from all covering text/maps etc..
		// 1) Cancel any (post)processing operation which normally generates map snapshot thumbnail and identify possible WIKI article based on Trip name
		if(this.loadMapPostProcessingScheduledFuture!=null)
		{
			this.loadMapPostProcessingScheduledFuture.cancel(true);
			this.loadMapPostProcessingScheduledFuture=null;						
		}

		// Swaps the start button for the stop button and shows the reverse button with its
		// tooltip.
		radioButtonStop.setVisibility(View.VISIBLE);
		radioButtonStart.setVisibility(View.GONE);
		statusText.setText(R.string.status_message_followtrack);
		statusText.setVisibility(View.VISIBLE);
		buttonReverse.setVisibility(View.VISIBLE);
		if (isAdded()) {
			Utils.showToolTip(getActivity(), buttonReverse, getString(R.string.hint_button_reverse), TOOLTIP_BUTTON_FOLLOW_AUTODISMISS_TIME);
		}
		snapPositionButtonVisible(true);
		autoZoomButtonVisible(true);
		// Auto-zoom starts unchecked while following, and turnGuiIntoStoppedState checks it again.
		autoZoomChecked(false);

		if (showAlert) {
			showAlert(getString(R.string.popup_title_following), getString(R.string.popup_message_following), R.drawable.icon_information);
		}

		FragmentActivity activity=getActivity();
		if(activity!=null)
		{
			// The direction-change preference is read once per follow start; onFollowHintReceived
			// uses the cached value.
			this.followShowDirectionChangePoint = SettingsUtils.parseFromPreferencesShowDirectionChangePoint(activity);
		}
	}
	
	/**
	 * Undoes turnGuiIntoFollowingState and also hides the direction and on-track indicators and
	 * the compass.
	 */
	protected void turnGuiIntoStoppedState(boolean showAlert)
	{
		radioButtonStop.setVisibility(View.GONE);
		radioButtonStart.setVisibility(View.VISIBLE);
		radioButtonStart.setChecked(false);
		statusText.setText("");
		statusText.setVisibility(View.INVISIBLE);
		buttonReverse.setVisibility(View.INVISIBLE);
		indicatorDirection.setVisibility(View.INVISIBLE);
		indicatorOnTrack.setVisibility(View.INVISIBLE);
		changeVisibilityOfCompass(false);
		snapPositionButtonVisible(false);
		autoZoomButtonVisible(false);
		// Restores the checked auto-zoom state that is used when not following.
		autoZoomChecked(true);
		
		// Don't call when map is not initialized properly...
		if(mapInit)
		{
			// Guarded because the subclass cannot remove a marker before its map data was loaded.
			removeCurrentPosition();
		}
		
		if(showAlert)
		{
			showAlert(getString(R.string.popup_title_stopped_following), getString(R.string.popup_message_stopped_following), R.drawable.icon_information);
		}
	}
	
	/**
	 * The result is cleared before the check, so it is false until onQueryArticleInWikiResult
	 * reports again.
	 */
	protected void queryArticleInWiki()
	{
		articleAtWiki = false;
		// Launch QueryArticleInWikiTask!
		if(isAdded())
		{
			Activity activity=getActivity();
			if(activity!=null)
			{
				// Queries only when the fragment is visible, the GPX file and trip qualify for the
				// wiki, and a network connection exists.
				if(this.getUserVisibleHint() && isAllDataAvailableToShareAtWiki() && Utils.haveNetworkConnection(activity, true))
				{
					QueryArticleInWikiTask queryArticleInWikiTask = new QueryArticleInWikiTask(activity, this, activity.getString(R.string.wiki_api_url), this.tripNameWiki);
					// Runs on the shared AsyncTask thread pool and reports back through
					// onQueryArticleInWikiResult or onNoNetworkConnection.
					queryArticleInWikiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * Hands the trip name, id, end point name, statistics HTML and GPX path to ShareImageActivity,
	 * which builds and shares the image.
	 */
	private void sharePicture() {
		FragmentActivity activity=getActivity();
		if(activity!=null)
		{
			// Launch activity, to do required filtering and processing of shared image...
			Intent shareImageIntent = new Intent(activity, ShareImageActivity.class);
			shareImageIntent.putExtra("KEY_TRIP_NAME", tripName);
			shareImageIntent.putExtra("KEY_TRIP_ID", tripId);
			shareImageIntent.putExtra("KEY_TITLE", trip.getEndPointFriendlyName());
			// Sends the same table markup that createDataForMap built for the map, so the shared
			// image shows the fields that are currently enabled.
			shareImageIntent.putExtra("KEY_STATISTICS", infoMessage);
			shareImageIntent.putExtra("KEY_GPXFILE_PATH", fileTripGpx.getAbsolutePath());

			startActivity(shareImageIntent);
		}
	}
	
    /**
     * Logs the share, then shows the system chooser with the trip's GPX file attached.
     */
    private void shareGpx()
    {
    	FragmentActivity activity=getActivity();
    	if(activity!=null)
    	{
			// Log stats
			Analytics.logEvent(activity, "Share", TAG + " | GPX", tripName);
	
	    	// The GPX file must already exist; createGpxFile wrote it when the trip was loaded.
	    	Intent createChooserIntent = Intent.createChooser(Utils.createShareIntent(activity, "mg", " | GPX", tripName, new File[]{fileTripGpx}), getString(R.string.share_action_text));
	    	startActivity(createChooserIntent);
    	}						
    }
    
    /**
     * Shares the snapshot file at fileTripMap, the path set in retrievePointsOfTrack.
     */
    private void shareMap()
    {
    	FragmentActivity activity=getActivity();
    	if(activity!=null)
    	{
			// Log stats
			Analytics.logEvent(activity, "Share", TAG + " | MAP", tripName);				
	
	    	Intent createChooserIntent = Intent.createChooser(Utils.createShareIntent(activity, "mm", " | MAP", tripName, new File[]{fileTripMap}), getString(R.string.share_action_text));
	    	startActivity(createChooserIntent);
    	}			
    }
	
	/**
	 * Hides the chart dataset and general share groups, which belong to other screens, and shows
	 * only the trip share and chart view groups.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(R.id.menu_group_chart_trip_dataset, false);
		menu.setGroupVisible(R.id.menu_group_chart_trips_dataset, false);
		menu.setGroupVisible(R.id.menu_group_share_trip, true);
		menu.setGroupVisible(R.id.menu_group_share, false);
		menu.setGroupVisible(R.id.menu_group_chart_view, true);
		// The wiki entry appears only when the GPX file was written and the trip is eligible for
		// the wiki.
		menu.setGroupVisible(R.id.menu_group_share_at_wiki, isAllDataAvailableToShareAtWiki());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragments_actions, menu);
        // Applies the visibility rules straight after inflating, so the first menu shown already
        // hides the wrong groups.
        onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns true for every item, so the host never handles these items itself; show chart
	 * without a listener falls through to the final return true as well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_show_chart) {
			if(showTripChartListener!=null)
			{
				showTripChartListener.onShowChart(tripId);
				return true;
			}
		} else if (itemId == R.id.menu_share_picture) {
			sharePicture();
		} else if (itemId == R.id.menu_share_map) {
			shareMap();
		} else if (itemId == R.id.menu_share_gpx) {
			shareGpx();
		} else if (itemId == R.id.menu_show_share_at_wiki_wizard) {
			openWikiWizard();
		}
		return true;
	}
	
	/**
	 * Does nothing unless the GPX file exists and the trip is eligible, the same check that
	 * controls the menu entry.
	 */
	protected void openWikiWizard() {
		if(isAllDataAvailableToShareAtWiki()) {
			Activity activity=getActivity();
			if(activity!=null)
			{
				ArrayList<Uri> uris = new ArrayList<Uri>();
				// Wraps the GPX file in a FileProvider content URI whose authority is the package
				// name plus the provider suffix resource, so the wizard gets read access through
				// EXTRA_STREAM.
				uris.add(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + getString(net.ixteto.walktracker.common.R.string.dot_provider), fileTripGpx));

				Intent wikiWizardActivityIntent = new Intent(activity, WikiWizardActivity.class);
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_NAME", tripNameWiki);
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_ENDPOINT_TIME", trip.getDateTime());
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_ENDPOINT_FRIENDLY_NAME", trip.getEndPointFriendlyName());
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_DISTANCE", String.valueOf(TripHelper.DISTANCE_FORMAT.format(trip.getDistanceInKilometers())));
				// Distance and speed are also sent rounded to the nearest ten as category strings,
				// for example 23.4 km gives "20 km".
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_DISTANCE_CAT", convertToDecade(trip.getDistanceInKilometers()) + " km");
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_SPEED_AVERAGE", String.valueOf(TripHelper.DISTANCE_FORMAT.format(trip.getAverageSpeedinKilometersPerHour())));
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_SPEED_AVERAGE_CAT", convertToDecade(trip.getAverageSpeedinKilometersPerHour()) + " km/h");
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_DURATION", new TripDurationHelper(trip.getDurationInMillisec()).getTripDuration().getAsShortString());
				wikiWizardActivityIntent.putExtra("INTENT_TRIP_FILE_GPX", fileTripGpx.getAbsolutePath());
				wikiWizardActivityIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

				startActivity(wikiWizardActivityIntent);

				// Log stats
				Analytics.logEvent(activity, "Share", "WIKI", tripNameWiki);
			}
		}		
	}

	/**
	 * Shown right after following starts, until the first hint replaces the status text.
	 */
	protected void showWaitingForGpsFix() {
		statusText.setText(R.string.message_waiting_gps_fix);
	}

	/**
	 * Entry point of the follow flow: on Android 13 and later the notification permission is
	 * checked first; each path ends in startFollowing2.
	 */
	protected void startFollowing() {

		// The generated PermissionsDispatcher helper calls startFollowing1 when granted, or the
		// rationale, denied or never-ask-again handlers below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13+, Post Notification permission must be checked before following
			ShowMapFragmentPermissionsDispatcher.startFollowing1WithPermissionCheck(this);

		} else {
			// On older Android versions, continue
			startFollowing2();
		}
	}

	/**
	 * Results are passed to the dispatcher only while the fragment exists, since its callbacks
	 * update views.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only when Fragment Exists
		if (isNotDestroyed()) {
			ShowMapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
		}
	}

	/**
	 * Called by the dispatcher once the notification permission is granted.
	 */
	protected void startFollowing1() {

		// Log stats
		Analytics.logEvent(getActivity(), "Permissions", "Follow", "POST_NOTIFICATIONS_GRANTED");

		// ShowMapFragmentPermissionsDispatcher continues 'flow' of 'Follow'
		startFollowing2();
	}

	/**
	 * Shows the reason for the permission; request::proceed runs when the alert is confirmed and
	 * continues the system permission request.
	 */
	public void onPostNotificationsShowRationale(PermissionRequest request) {
		// Show permission request explanation in alert
		Utils.showAlert(getActivity(), getString(R.string.title_postnotifications_permission),
				getString(R.string.message_postnotifications_permission),
				R.drawable.icon_information,
				0L,
				request::proceed);
	}

	/**
	 * Following still starts without the permission; the user only gets a warning.
	 */
	public void onPostNotificationsDenied() {
		// Show message
		Utils.showAlert(getActivity(), getString(R.string.title_postnotifications_permission),
				getString(R.string.message_postnotifications_permission), R.drawable.warning_icon);

		// ShowMapFragmentPermissionsDispatcher continues 'flow' of 'Follow'
		startFollowing2();
	}

	/**
	 * Handled the same as a denial, so following still continues.
	 */
	public void onPostNotificationsNeverAskAgain() {
		// Call normal, 'no-permission'-handler
		onPostNotificationsDenied();
	}

	/**
	 * Continues following after the notification permission check (or directly on older SDKs)
	 */
	private void startFollowing2()
	{
		// Runs after the permission check, or straight away on older SDKs, and decides whether
		// following can start.
		Log.i(TAG, "startFollowing2");

		// The permission result may arrive after the fragment was destroyed; in that case nothing
		// is done.
		if (!isNotDestroyed()) {
			return;
		}

		// When already following, only the GUI is restored, without the start alert or a second
		// startFollow.
		if(!followManager.isFollowing()) {

			// Check if even possible to follow based on current location, show message to user
			if(possibleToReceiveLocation)
			{
				startFollowing3();
			}
			else
			{
				// Show message to user about current GPS status
				showAlert(getString(R.string.title_not_possible_to_follow), getString(R.string.message_not_possible_to_follow) + "\n\n" + getString(R.string.message_location_permission), R.drawable.warning_icon);
				// Unchecks the start button so it does not look active when following could not
				// start.
				radioButtonStart.setChecked(false);
			}
		} else {
			turnGuiIntoFollowingState(false);
		}
	}

	/**
	 * Starts the FollowManager and turns the GUI into following state
	 *
	 */
	private void startFollowing3() {

		// Starts FollowManager with the current settings, logs the settings and trip name, then
		// switches the GUI with the alert.
		Log.i(TAG, "startFollowing3");

		FollowSettings followSettings=SettingsUtils.getFollowSettings(getActivity());
		followManager.startFollow(followSettings);
		
		// Log stats
		Analytics.logEvent(getActivity(), "Follow", "start", followSettings.toString());
		
		// Log stats
		Analytics.logEvent(getActivity(), "Follow", "trip", tripName);
		
		// Set before turnGuiIntoFollowingState, which then overwrites the status text with the
		// following message.
		showWaitingForGpsFix();
		turnGuiIntoFollowingState(true);
	}

	/**
	 * Always returns the GUI to the stopped state; the alert and analytics event happen only when
	 * following was really active.
	 */
	protected void stopFollowing() {
		Log.i(TAG, "stopFollowing");

		if (followManager.isFollowing()) {
			// Turn off 'followManager'
			followManager.stopFollow();

			turnGuiIntoStoppedState(true);

			// Log stats
			Analytics.logEvent(getActivity(), "Follow", "stop", "");
		} else {
			turnGuiIntoStoppedState(false);
		}		
	}

	/**
	 * Reverses the follow direction in FollowManager and tells the user with an alert.
	 */
	protected void reverseFollowTrack() {
		followManager.reverse();
		showAlert(getString(R.string.popup_title_following_reverse), getString(R.string.popup_message_following_reverse), R.drawable.icon_information);
	}

	/**
	 * Subclass hooks for the map: snapshot, track drawing, marker removal, loading statistics,
	 * position updates and the direction-change marker.
	 */
	protected abstract void takeScreenShot();
	protected abstract void drawTrackOnMap(List<Point> points);
	protected abstract void removeCurrentPosition();
	protected abstract void loadDataIntoMap(String title, String infoMessage, TripDifficulty shortTripDifficulty, Point beginPoint, Point endPoint, boolean isImported, boolean isAutomatic, boolean colorizeSpeed, int lineThickness, float colorizeMaxSpeed, float distanceInKilometers);
	/**
	 * Receives the rounded heading from hint.getHeading() and whether following is active.
	 */
	protected abstract void updatePositionInMapWithLastReceivedPosition(int realHeading, boolean following);
	protected abstract void drawDestinationPosition(Hint hint);
	@Override
	public void onFollowStopped() {

	}

	/**
	 * Offers picture, map, GPX and, when the data allows it, the wiki wizard; the selected index 0
	 * to 3 picks the share action.
	 */
	private void openShareSelectionDialog() {
		FragmentActivity fragmentActivity = getActivity();
		if(fragmentActivity != null) {
			ShareSelectionDialog shareSelectionDialog = new ShareSelectionDialog();
			// The wiki flag is passed to the dialog so it knows whether to offer the wizard entry.
			shareSelectionDialog.show(fragmentActivity, isAllDataAvailableToShareAtWiki(),
					(dialog, item) -> {
						Log.d(TAG, "dialog: " + dialog + " which: " + item);

						switch (item) {
							case 0: // Picture
								sharePicture();
								break;

							case 1: // Map only
								shareMap();
								break;

							case 2: // GPX file
								shareGpx();
								break;

							case 3:  // Wiki wizard
								openWikiWizard();
								break;

							default:
								break;
						}
					});
		}
	}

	/**
	 * Rounds to the nearest multiple of ten for the wiki categories.
	 */
	private static int convertToDecade(double value)
	{
		// Math.rint rounds halves to the even integer: 23.4 gives 2.34, then 2 and 20; 25 gives
		// 2.5, then 2 and 20; 35 gives 3.5, then 4 and 40.
		int returnValue= (int) Math.rint(value/10d);
		returnValue*=10;
		// Values below 5, for example 4.9 giving 0.49 and then 0, become 5 instead of 0.
		if(returnValue==0) {
			// Minimum-value of 0 is replaced by default '5' value without decimal...
			returnValue=5;
		}

		return returnValue;
	}

	/**
	 * True only when the GPX path is set, the file was written, the trip is loaded and the trip
	 * reports itself eligible for the wiki.
	 */
	private boolean isAllDataAvailableToShareAtWiki() {
		if(fileTripGpx!=null && this.fileTripGpxFilled && trip!=null && trip.isTripEligibleToShareAtWiki())
		{
			return true;
		}

		return false;
	}

	/**
	 * Called after map data loads, so a follow started before a view rebuild shows the following
	 * GUI again with a checked start button.
	 */
	private void reflectStatusFollowManagerBackToGui() {
		// Restore 'following-gui' on resume...
		if(followManager.isFollowing())
		{
			radioButtonStart.setChecked(true);
			turnGuiIntoFollowingState(false);
		}
		else
		{
			turnGuiIntoStoppedState(false);
		}
	}

	/**
	 * Redraws only while following and once a hint exists, because the heading comes from the last
	 * hint; for example a heading of 89.6 is passed as 90.
	 */
	protected void updatePositionInMapWithLastReceivedPosition() {
		if(followManager.isFollowing()) {
			if(hint!=null) {
				updatePositionInMapWithLastReceivedPosition(Math.round(hint.getHeading()), followManager.isFollowing());
			}
		}
	}

	/**
	 * Called from QueryArticleInWikiTask with the lookup result for tripNameWiki.
	 */
	@Override
	public void onQueryArticleInWikiResult(String articleTitle, boolean articleAtWiki) {
		// Called when webpage/article on wiki  exists/not exists for current tripname
		this.articleAtWiki = articleAtWiki;

		// When no wiki article exists yet and tooltips are enabled, the share dialog opens on its
		// own to suggest sharing.
		if(!this.articleAtWiki && SettingsUtils.parseFromPreferencesTooltipShow(getActivity()))
		{
			openShareSelectionDialog();

			// Log stats
			Analytics.logEvent(getActivity(),"Share", TAG, "ShareDialogShown");
		}
	}

	@Override
	public void onNoNetworkConnection() {
		Log.d(TAG, "QueryArticleInWikiTask.QueryArticleInWikiListener - onNoNetworkConnection");
	}
	
	/**
	 * Stores every location; GUI updates happen only while the fragment is attached and following.
	 */
	@Override
	public void onLocationReceived(Location location) {
		lastReceivedLocation = location;

		if(isAdded())
		{
			if(followManager.isFollowing())
			{
				// Turn on GUI if needed/not started...
				if(lastReceivedLocation==null)
				{
					turnGuiIntoFollowingState(true);					
				}
				
				// The map position is updated only while visible; onPause clears visible.
				if(visible)
				{
					updatePositionInMapWithLastReceivedPosition();
				}
			}
		}
	}

	/**
	 * Uses the trip currently being recorded by TrackManager, not the displayed trip, and returns
	 * 0 when not recording or when its points are not a valid trip.
	 */
	private float calculateAverageSpeedMetersPerMillisec() {
		float averageSpeedMetersPerMillisec = 0;

		// Prepare
		TripHelper tripHelper;

		if(trackManager.isTracking())
		{
			// Use current trip data
			int trackId = trackManager.getTripId();
			// Reads the points again from the database on every call, and this runs for each hint
			// while the finish text is enabled.
			List<Point> points = pointsDataSource.getPoints(trackId);
			if(TripHelper.isValidTrip(points))
			{
				tripHelper = new TripHelper(points);
				averageSpeedMetersPerMillisec = tripHelper.getAverageSpeedInMetersPerMillisec();
			}
		}

		return averageSpeedMetersPerMillisec;
	}

	/**
	 * Returns an empty string when there is no distance left or the setting is off, so the
	 * direction text is shown alone.
	 */
	private String createFinishAndEtaMsg(Hint hint) {

		String msg = "";

		// A distance of zero or less, such as at the end of the track, adds no finish line.
		if (hint.getDistanceToGoInMeters()>0) {
			if (SettingsUtils.parseFromPreferencesShowFinishAndEta(getActivity())) {
				// Show 'distance to go'
				float distToEndInKmOrMile = hint.getDistanceToGoInMeters()/1000;

				// String.format uses the device locale, so the decimal separator follows the
				// user's language.
				if(SettingsUtils.parseFromPreferencesUseMile(getActivity()))
				{
					// Note the use of the local for conversion. We need to leave the 'source'-value unchanged...
					distToEndInKmOrMile = MetricHelper.convertKmToMile(distToEndInKmOrMile);
					msg = "\nFinish: " + String.format(Locale.getDefault(), "%.1f", distToEndInKmOrMile) + " miles";
				} else {
					msg = "\nFinish: " + String.format(Locale.getDefault(), "%.1f", distToEndInKmOrMile) + " km";
				}

				// Calculate and show 'ETA' (estimated time of arrival) based on recorded track and prediction of remaining distance...
				float averageSpeedMetersPerMillisec = calculateAverageSpeedMetersPerMillisec();

				// The ETA text is added only when calculateETA returns a value.
				String eta = FragmentFollowUtils.calculateETA(averageSpeedMetersPerMillisec, hint.getDistanceToGoInMeters());

				if(eta != null)
				{
					msg += " ETA: " + eta;
				}
			}
		}

		return msg;
	}

	/**
	 * FollowManager callback with the latest guidance, also replayed from onResume with the last
	 * stored hint.
	 */
	@Override
	public void onFollowHintReceived(Hint hint) {
		// Stored before the visibility check so updatePositionInMapWithLastReceivedPosition can
		// use it later.
		this.hint = hint;

		if(visible && isAdded()) {
			// A finished hint switches to the stopped state with its alert, but this path does not
			// call followManager.stopFollow.
			if (hint.isFinished()) {
				turnGuiIntoStoppedState(true);
			} else {
				String msg = hint.getDirectionMessage().getLongText();
				msg += createFinishAndEtaMsg(hint);

				statusText.setText(msg);
				indicatorOnTrack.setVisibility(hint.isOnroute() ? View.VISIBLE : View.INVISIBLE);

				// Animation in map regarding compass always heading towards north!
				float oldCompassAngle = compassAngle;
				// The stored angles are updated even when the compass is hidden, so the next shown
				// animation starts from the latest angle.
				compassAngle = hint.getCompassAngle();
				float oldCompassNeedleAngle = compassNeedleAngle;
				compassNeedleAngle = hint.getCompassNeedleAngle();

				// Check settings - Hide compass when onroute?
				if (hint.isOnroute() && !SettingsUtils.parseFromPreferencesShowCompassOnRoute(getActivity())) {
					changeVisibilityOfCompass(false);
				} else {
					changeVisibilityOfCompass(true);
					compass.startAnimation(FragmentFollowUtils.createRotateAnimation(oldCompassAngle, compassAngle));
					compassNeedle.startAnimation(FragmentFollowUtils.createRotateAnimation(oldCompassNeedleAngle, compassNeedleAngle));
				}

				// Show direction indicator
				int drawableResourceId = FollowUtils.retrieveDirectionIconResourceId(hint.getDirectionMessage().getDirection());
				// A resource id of 0 or less means the direction has no icon, so the indicator is
				// hidden.
				if (drawableResourceId > 0) {
					indicatorDirection.setVisibility(View.VISIBLE);
					indicatorDirection.setImageResource(drawableResourceId);
				} else {
					indicatorDirection.setVisibility(View.INVISIBLE);
				}

				// Draw if user wants and data available
				if(followShowDirectionChangePoint && hint.getDestinationLocation() != null && mapInit)
				{
					// Draws the direction-change marker only when enabled in settings, a
					// destination exists and the map data is loaded.
					this.drawDestinationPosition(hint);
				}
			}
		}
	}

	/**
	 * Called from the JavaScript in the map's info table
	 */
	class WebAppInterface {
		/**
		 * Bridge methods run on a WebView background thread, so preference writes happen here and
		 * the redraw is posted to the UI thread.
		 */
		@JavascriptInterface
		public void toggleShowPace() {
			Log.i(TAG, "toggleShowPace");
			Activity activity = ShowMapFragment.this.getActivity();
			if (activity != null) {
				// Flips the stored pace setting between pace and speed.
				SettingsUtils.putToPreferencesTripsShowPace(activity, !SettingsUtils.parseFromPreferencesTripsShowPace(activity));
				// tripId is unchanged, so retrievePointsOfTrack skips the reload and only calls
				// drawTrackOnMap with the cached points.
				activity.runOnUiThread(ShowMapFragment.this::retrievePointsOfTrack);
			}
		}

		@JavascriptInterface
		public void disableField(int field) {
			// The field number from the table's onclick handler is matched against the
			// SettingsUtils field constants; unknown numbers change nothing but still cause a
			// redraw.
			Log.i(TAG, "disableField: " + field);
			Context context = ShowMapFragment.this.getContext();
			if (context != null) {
				switch (field) {
					case SettingsUtils.TRIPS_SHOW_DISTANCE:
						SettingsUtils.putToPreferencesTripsShowDistance(context, false);
						break;
					case SettingsUtils.TRIPS_SHOW_AVG_SPEED:
						SettingsUtils.putToPreferencesTripsShowAvgSpeed(context, false);
						break;
					case SettingsUtils.TRIPS_SHOW_DATE_TIME:
						SettingsUtils.putToPreferencesTripsShowDateTime(context, false);
						break;
					case SettingsUtils.TRIPS_SHOW_DURATION:
						SettingsUtils.putToPreferencesTripsShowDuration(context, false);
						break;
					case SettingsUtils.TRIPS_SHOW_DIFFICULTY:
						SettingsUtils.putToPreferencesTripsShowDifficulty(context, false);
						break;
					case SettingsUtils.TRIPS_SHOW_ELEVATION_GAIN:
						SettingsUtils.putToPreferencesTripsShowElevationGain(context, false);
						break;
					default:
						break;
				}

				// When distance, speed, date and duration are all hidden, show all fields again
				int infoFields = SettingsUtils.getTripShowInfoFields(context);
				// For example with distance, speed and date already hidden, hiding duration clears
				// the last of the four main fields, so all six fields are turned back on,
				// including difficulty and elevation.
				if ((infoFields & SettingsUtils.TRIPS_SHOW_DISTANCE) == 0 && (infoFields & SettingsUtils.TRIPS_SHOW_AVG_SPEED) == 0 && (infoFields & SettingsUtils.TRIPS_SHOW_DATE_TIME) == 0 && (infoFields & SettingsUtils.TRIPS_SHOW_DURATION) == 0) {
					SettingsUtils.putToPreferencesTripsShowDistance(context, true);
					SettingsUtils.putToPreferencesTripsShowAvgSpeed(context, true);
					SettingsUtils.putToPreferencesTripsShowDateTime(context, true);
					SettingsUtils.putToPreferencesTripsShowDuration(context, true);
					SettingsUtils.putToPreferencesTripsShowDifficulty(context, true);
					SettingsUtils.putToPreferencesTripsShowElevationGain(context, true);
				}

				// The activity is fetched again because the fragment may have detached after the
				// context check above.
				Activity activity = ShowMapFragment.this.getActivity();
				if (activity != null) {
					activity.runOnUiThread(ShowMapFragment.this::retrievePointsOfTrack);
				}
			}
		}
	}
}
