/*
 * Lists the user's recorded trips from the local database and drives a chain of background tasks
 * that fill in more data about them. updateTrips shows a progress dialog, fills the list straight
 * away from tripsDataSource and starts CompleteTripsTask. Its callback onTripsCompleted reloads
 * the list, writes the totals text, logs statistics and may ask for an in-app review, then starts
 * FillCalendarTask. That task's callback runs lookupAltitudes, which queues FillAltitudesTask runs
 * counted by fillAltitudesTasksQueued and counted down in onAltitudesFilled. View fields live from
 * onCreateView to onDestroyView, so the callbacks check isAdded, isDestroyed or null before
 * touching them.
 */
package net.ixteto.walktracker.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.adapters.TripAdapter;
import net.ixteto.walktracker.common.TaskRunner;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.listeners.TripClickListener;
import net.ixteto.walktracker.managers.follow.FollowManager;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.tasks.CheckUrlTask;
import net.ixteto.walktracker.tasks.CompleteTripsTask;
import net.ixteto.walktracker.tasks.FillAltitudesTask;
import net.ixteto.walktracker.tasks.FillCalendarTask;

/**
 * Fragment for providing overview of trips the user recorded before
 */
public class SelectTripFragment extends Fragment
    implements CompleteTripsTask.TripsCompletedListener,
    FillCalendarTask.FillCalendarProviderListener,
    FillAltitudesTask.FillAltitudesListener,
    CheckUrlTask.CheckUrlListener {

  private static final String TAG = "SelectTripFragment";
  //7776000000L = 90 days in milliseconds (1000 * 60 * 60 * 24 *90)
  private static final long APP_REVIEW_WAIT_TIME_IN_MILLIS = 7776000000L;

  //Maximum number of fill altitudes tasks queued at once
  private static final int MAXIMUM_NUMBER_OF_FILL_ALTITUDE_TASKS = 10;
  /**
   * Number of FillAltitudesTask runs started and not yet reported back through onAltitudesFilled.
   * lookupAltitudes only starts a new batch while it is zero. It is an AtomicInteger so each
   * increment and decrement is one atomic step.
   */
  private final AtomicInteger fillAltitudesTasksQueued = new AtomicInteger(0);

  private ListView selectTripsListView = null;
  private TextView messageTextView = null;
  private TextView trackCompilerLinkTextView = null;
  /**
   * Set through setListener; while it is null, item clicks are ignored.
   */
  private TripClickListener listener = null;
  /**
   * The two data sources are singletons fetched in onCreateView and used by the delete handler and
   * both retrieve methods.
   */
  private TripsDataSource tripsDataSource;
  private PointsDataSource pointsDataSource;
  /**
   * Built by createProgressDialog and shown by showProgressDialog. It is closed by
   * retrieveTripsFull, by the 10-second timer or by onDestroyView. It stays null when no context
   * was available.
   */
  private AlertDialog progressDialog = null;

  /**
   * Loaded in onResume and destroyed and cleared in onDestroyView.
   */
  private AdView adView = null;

  /**
   * The fragment framework needs a public no-argument constructor to recreate the fragment;
   * newInstance just wraps it.
   */
  public SelectTripFragment(){}

  public static SelectTripFragment newInstance() {
    return new SelectTripFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tripsDataSource = TripsDataSource.getInstance();
    pointsDataSource = PointsDataSource.getInstance();

    final View view = inflater.inflate(R.layout.fragment_select_trip, container, false);
    messageTextView = view.findViewById(R.id.messageTextView);

    trackCompilerLinkTextView = view.findViewById(R.id.trackCompilerLinkTextView);
    // A click logs an analytics event and opens the URL from the string resource through
    // ACTION_VIEW. CheckUrlTask, started below with the same URL, hides this view when its check
    // fails.
    trackCompilerLinkTextView.setOnClickListener(v-> {
      Analytics.logEvent(getContext(),
          "SelectTripFragment",
          "Statistics",
          "TrackCompilerLinkClicked");
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.track_compiler_link_url))));
    });

    selectTripsListView = view.findViewById(R.id.selectTripsListView);
    // Only items that are Trip objects reach the listener.
    selectTripsListView.setOnItemClickListener((parent, listItem, position, id) -> {
      if(listener != null && parent != null) {
        final Object listItemObject = parent.getItemAtPosition(position);
        if(listItemObject instanceof Trip) {
          listener.onTripClick((Trip) listItemObject);
        }
      }
    });
    selectTripsListView.setOnItemLongClickListener((parent, listItem, position, id) -> {
      // The trip is read when the dialog opens, so a reload of the list meanwhile does not change
      // which trip "Yes" deletes.
      final Trip trip = (Trip) parent.getItemAtPosition(position);
      // The confirmation dialog uses the clicked item's context, so it belongs to the hosting
      // activity.
      new AlertDialog.Builder(listItem.getContext())
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle("Delete trip")
          .setMessage("Are you sure you want to delete this trip?")
          .setPositiveButton("Yes", (dialog, which) -> {

            // Points are deleted before the trip row. Because && short-circuits, a failed point
            // deletion leaves the trip row in place and result is false.
            final boolean result = pointsDataSource.deletePointsOfTrip(trip.getId()) && tripsDataSource.deleteTrip(trip.getId());

            // Runs the whole updateTrips chain, so both the list and the totals text reflect the
            // deletion.
            updateTrips();

            // For example, result false gives "unsuccessfully deleted trip" and true gives
            // "successfully deleted trip".
            final String messageIssue =  (result) ? "" : "un";
            String message = messageIssue + "successfully deleted trip";
            Toast.makeText(listItem.getContext(), message, Toast.LENGTH_LONG).show();
          })
          .setNegativeButton("No", null)
          .show();
      // Returning true consumes the long press, so the normal item click does not fire as well.
      return true;
    });

    // Created once per view here, so the updateTrips call in onResume finds the dialog ready to
    // show.
    createProgressDialog();

    // The runner's result is ignored. Visibility is set in onCheckUrlReady, which CheckUrlTask
    // calls on this fragment as its CheckUrlListener.
    new TaskRunner().executeAsync(new CheckUrlTask(this, getString(R.string.track_compiler_link_url)), (r) -> {
      //No action required at this point
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    setHasOptionsMenu(false);
    if(isAdded() && getActivity() != null) {
      // Utils.loadAd returns the ad view, which is kept so onDestroyView can destroy it.
      adView = Utils.loadAd(getActivity(), getString(R.string.adUnitId_WalkTracker_SelectTripFragment));
    }

    //Retrieve all the trips from the local database
    updateTrips();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Destroying the ad releases it together with the fragment's view.
    if (adView != null) {
      adView.destroy();
      adView = null;
    }

    //Set all class fields to null, to prevent memory leaks
    messageTextView = null;
    selectTripsListView = null;
    trackCompilerLinkTextView = null;
    // The dialog is dismissed before its reference is dropped, so a showing dialog does not
    // outlive the view.
    if(progressDialog != null) {
      progressDialog.dismiss();
    }
    progressDialog = null;
  }

  public void setListener(final TripClickListener listener) {
    this.listener = listener;
  }

  /**
   * Builds the dialog but does not show it. setCancelable(true) lets the user close it with back.
   */
  private void createProgressDialog() {
    final Context context = getContext();
    if(context != null) {
      final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
      alertDialog.setView(R.layout.dialog_progress);
      alertDialog.setCancelable(true);
      progressDialog = alertDialog.create();
      progressDialog.setTitle(context.getString(R.string.message_wait_retrieving_trips_title));
      progressDialog.setMessage(context.getString(R.string.message_wait_retrieving_trips_long));
      progressDialog.setIcon(R.drawable.icon_information);
    }
  }

  private void showProgressDialog() {
    if(progressDialog != null) {
      progressDialog.show();

      //Prevent the progress dialog staying alive longer than 10 seconds
      final Runnable runnable = () -> {
        if (progressDialog != null && progressDialog.isShowing()) {
          try {
            progressDialog.dismiss();
          } catch (IllegalArgumentException iae) {
            //Prevent that the application crashes when the Activity (context) is changed
            Log.e(TAG, "showProgressDialog - Auto dismiss", iae);
          }
        }
      };
      // A Handler built without a looper binds to the calling thread's looper. The delay is
      // 10*1000 = 10 000 ms.
      new Handler().postDelayed(runnable, 10*1000);
    }
  }

  /**
   * Starts a full refresh. It clears the list, shows the short waiting text, starts
   * CompleteTripsTask and fills the list from stored data. The totals text and the later tasks
   * come from onTripsCompleted.
   */
  public void updateTrips() {
    Log.d(TAG, "updateTrips");

    if(isAdded()) {
      showProgressDialog();

      // Emptying the list first means that when no trips are stored, the fast fill below leaves it
      // empty.
      selectTripsListView.setAdapter(null);

      final Activity activity = getActivity();
      if (activity != null) {
        messageTextView.setText(activity.getString(R.string.message_wait_retrieving_trips_short));

        //Complete the metadata of the trips
        new CompleteTripsTask(activity, this, pointsDataSource, tripsDataSource).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Runs on this thread right after the task starts, so stored trips are listed while
        // CompleteTripsTask works.
        retrieveTripsFast();
      }
    }
  }

  /**
   * Sets only the adapter. The message text and the dialog are left for retrieveTripsFull, and an
   * empty result leaves the list empty.
   */
  private void retrieveTripsFast() {
    Log.d(TAG, "retrieveTripsFast");
    if(isAdded()) {
      final FragmentActivity activity = getActivity();
      if (activity != null) {
        final List<Trip> trips = tripsDataSource.getTrips();
        if (!trips.isEmpty()) {
          final boolean useMile = SettingsUtils.parseFromPreferencesUseMile(activity);
          // TripAdapter gets resource id 0 and the mile flag read from preferences.
          selectTripsListView.setAdapter(new TripAdapter(activity, 0, trips, useMile));
        }
      }
    }
  }

  /**
   * Runs after CompleteTripsTask reports back. It reloads the list, shows totals for app-recorded
   * trips, logs statistics, starts the calendar fill, closes the dialog and may request a review.
   */
  private void retrieveTripsFull() {
    Log.d(TAG, "retrieveTripsFull");
    if(isAdded()) {
      final Activity activity = getActivity();
      if (activity != null) {
        final List<Trip> trips = tripsDataSource.getTrips();
        // Stays false when there are no trips, so no review is asked for then.
        boolean eligibleForAppReview = false;
        if (!trips.isEmpty()) {
          boolean useMile = SettingsUtils.parseFromPreferencesUseMile(activity);
          selectTripsListView.setAdapter(new TripAdapter(activity, 0, trips, useMile));

          //Evaluate if user is eligible for asking review
          final List<Trip> tripsRecordedByApp = tripsDataSource.getTripsRecordedByApp();
          int totalDistanceFilteredTrips = Utils.calculateTotalDistance(tripsRecordedByApp);
          // Milliseconds since the review was last offered. For example, 100 days ago gives 8 640
          // 000 000, which is above the 90-day constant, so that test passes.
          final long timeMillisSinceReviewOfferedLast = Calendar.getInstance().getTimeInMillis() - SettingsUtils.parseFromPreferencesInAppReviewLast(activity);
          // All four tests must hold; no review is asked for while tracking or following is
          // active.
          eligibleForAppReview = Utils.determineHappyEnoughToAskForRating(tripsRecordedByApp) &&
                              timeMillisSinceReviewOfferedLast > APP_REVIEW_WAIT_TIME_IN_MILLIS &&
                              !TrackManager.getInstance().isTracking() &&
                              !FollowManager.getInstance().isFollowing();
          if(eligibleForAppReview) {
            Analytics.logEvent(activity,
                "Statistics",
                "EligibleForInAppReview",
                "Trips" + tripsRecordedByApp.size() +
                    " Distance" + totalDistanceFilteredTrips +
                    " Age" + timeMillisSinceReviewOfferedLast); //Time in milliseconds
          }

          // DecimalFormat("000000") zero-pads to six digits, so 42 trips is logged as "000042".
          Analytics.logEvent(activity,
              "Statistics",
              "numberOfTrips",
              new DecimalFormat("000000").format(tripsRecordedByApp.size()));
          Analytics.logEvent(activity,
              "Statistics",
              "totalDistanceOfTrips (km)",
              new DecimalFormat("000000").format(totalDistanceFilteredTrips));

          //Log percentage of trips that were recorded automatically
          //Percentages are inflated by a factor 100.
          List<Trip> tripsAutomaticRecording = Utils.filterAutomaticTrips(trips);
          // Example: 3 automatic trips against 12 app-recorded trips gives 3/12*100*100 = 2500,
          // logged as "002500".
          if(!tripsAutomaticRecording.isEmpty()) {
            Analytics.logEvent(activity,
                "Statistics",
                "numberOfTrips - AUTOMATIC 100xPct",
                new DecimalFormat("000000").format(tripsAutomaticRecording.size() / (float) tripsRecordedByApp.size() * 100 * 100));
            Analytics.logEvent(activity,
                "Statistics",
                "totalDistanceOfTrips - AUTOMATIC 100xPct",
                new DecimalFormat("000000").format(Utils.calculateTotalDistance(tripsAutomaticRecording) / (float) totalDistanceFilteredTrips * 100 * 100));
          }

          // Converted and rounded to whole miles only after the analytics events, so those values
          // stay in km.
          if(useMile) {
            totalDistanceFilteredTrips = Math.round(MetricHelper.convertKmToMile(totalDistanceFilteredTrips));
          }

          // The trip count is appended with no space after its label, giving text such as "<total>
          // 12 km / <trips>5".
          final String messageText =
              activity.getString(R.string.message_total_distance) +
              " " + new DecimalFormat("#").format(totalDistanceFilteredTrips) +
              " " + ((useMile) ? activity.getString(R.string.chart_miles) : activity.getString(R.string.chart_km)) +
              " / " + activity.getString(R.string.message_number_of_trips) + tripsRecordedByApp.size();

          // After the text is set, FillCalendarTask is started for app-recorded trips. Its
          // callback onCalendarProviderFilled starts the altitude lookup, so lookupAltitudes is
          // reached only when trips exist.
          messageTextView.setText(messageText);

          //Fill up Calendar Events Provider
          new FillCalendarTask(activity.getContentResolver(), this, tripsRecordedByApp)
              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
          // With no trips, no calendar fill starts, so no altitude lookup follows.
          messageTextView.setText(activity.getString(R.string.message_no_trips));
          Analytics.logEvent(activity,
              "SelectTripFragment",
              "No trips",
              "");
        }

        // The dialog is dismissed in both branches once the list is final.
        if(progressDialog != null) {
          progressDialog.dismiss();
        }

        // The review is requested last, after the dialog has closed.
        if(eligibleForAppReview) {
          inAppReview();
        }
      }
    }
  }

  /**
   * Asks the Play review library for a ReviewInfo without blocking. The flow is launched only when
   * that request succeeds, and otherwise nothing happens.
   */
  private void inAppReview() {
    if(!isDestroyed()) {
      final FragmentActivity activity = getActivity();
      if (activity != null) {
        //Prepare for In-App review
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        final Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
          if (task.isSuccessful()) {
            launchInAppReviewFlow(manager, task.getResult());
          }
        });
      }
    }
  }

  private void launchInAppReviewFlow(final ReviewManager manager, final ReviewInfo reviewInfo) {
    if(!isDestroyed()) {
      final FragmentActivity activity = getActivity();
      if (activity != null) {
        //Remember last time we asked for a review
        SettingsUtils.putToPreferencesInAppReviewLast(activity, Calendar.getInstance().getTimeInMillis());

        //Request In-App review
        final Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
        flow.addOnCompleteListener(task -> {
          //Fire and forget
        });
      }
    }
  }

  /**
   * Starts a new batch only when no earlier task is still counted. A second call while 3 tasks run
   * just logs the queue size.
   */
  private void lookupAltitudes() {
    int fillAltitudesTasksQueuedSize = fillAltitudesTasksQueued.get();
    if (fillAltitudesTasksQueuedSize == 0) {
      //Where retrieved trips in previous steps do not have any altitude data
      List<Trip> trips = tripsDataSource.getTrips();
      for (int i = 0; i < trips.size(); ++i) {
        final Trip trip = trips.get(i);
        if(isAdded()) {
          // The first trip in getTrips order is queued every time; the others only when their
          // elevation gain is missing.
          if (i == 0 || !trip.isCumulativeElevationGainInMetersAvailable()) {
            // The cap holds the count at 10. With 15 trips lacking data and an empty queue, 10
            // tasks start and the other 5 only log a warning.
            if (fillAltitudesTasksQueuedSize < MAXIMUM_NUMBER_OF_FILL_ALTITUDE_TASKS) {
              fillAltitudesTasksQueuedSize = fillAltitudesTasksQueued.incrementAndGet();
              Log.d(TAG, "Queued retrieve altitudes trip #" + fillAltitudesTasksQueuedSize);

              try {
                new FillAltitudesTask(getActivity(), this, trip.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              } catch (RejectedExecutionException ree) {
                // Never started, so it never counts itself down
                fillAltitudesTasksQueued.decrementAndGet();
                Log.e(TAG, "lookupAltitudes - ", ree);
                Analytics.logEvent(getActivity(),
                    "Errors",
                    "lookupAltitudes - RejectedExecutionException (FillAltitudesTask.executeOnExecutor) - " +
                        ree.getMessage(),
                    String.valueOf(fillAltitudesTasksQueuedSize));
              }
            } else {
              Log.w(TAG, "lookupAltitudes - Maximum number of fill altitudes tasks reached. " + fillAltitudesTasksQueuedSize);
              Analytics.logEvent(getActivity(),
                  "Warnings",
                  "Maximum number of fill altitudes tasks reached.",
                  String.valueOf(fillAltitudesTasksQueuedSize));
            }
          }
        }
      }
    } else {
      Log.d(TAG, "Getting altitudes queued already. Queue size:" + fillAltitudesTasksQueuedSize);
    }
  }

  /**
   * True when any of the five checks shows the fragment has no usable activity or view; the async
   * callbacks test it before touching UI.
   */
  private boolean isDestroyed() {
    return (isRemoving() || getActivity() == null || isDetached() || !isAdded() || getView() == null);
  }

  @Override
  public void onTripsCompleted(Boolean result) {
    Log.d(TAG, "onTripsCompleted");
    if(!isDestroyed()) {
      retrieveTripsFull();
    }
  }

  /**
   * The result flag is ignored, so the altitude lookup runs whatever the calendar fill returned.
   */
  @Override
  public void onCalendarProviderFilled(Boolean result) {
    //Where retrieved trips in previous steps do not have any altitude data
    lookupAltitudes();
  }

  @Override
  public void onAltitudesFilled(final int tripId, final boolean allPointsProcessed, final int updatedPointCount) {
    // decrementAndGet pairs with incrementAndGet in lookupAltitudes. Once the count is back at
    // zero, the next calendar callback can start a new batch.
    Log.d(TAG, "Finished FillAltitudesTask. Queue size:" + fillAltitudesTasksQueued.decrementAndGet());
    // Both branches log the same action label. The value is "No points updated" or a six-digit
    // count, so 57 points are logged as "000057".
    if(updatedPointCount == 0) {
      Analytics.logEvent(getActivity(),
              "Statistics",
              "AltitudesFilled - " + ((allPointsProcessed) ?  "" : "NOT ") + "all points processed",
              "No points updated");
    } else {
      Analytics.logEvent(getActivity(),
              "Statistics",
              "AltitudesFilled - " + ((allPointsProcessed) ?  "" : "NOT ") + "all points processed",
              new DecimalFormat("000000").format(updatedPointCount));
    }
  }

  @Override
  public void onCheckUrlReady(final String url, final boolean isValid) {
    final Activity activity = getActivity();
    if(activity != null) {
      //Part of the code of onCheckUrlReady is interacting with the UI,
      //which requires running on a dedicated UI Thread.
      activity.runOnUiThread(() -> {
        // The view may already be cleared by onDestroyView when this runs. GONE hides the link
        // without leaving empty space.
        if(trackCompilerLinkTextView != null) {
          trackCompilerLinkTextView.setVisibility((isValid) ? View.VISIBLE : View.GONE);
        }
      });
    }
  }
}
