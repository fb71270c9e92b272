/*
 * Replaces the altitudes of one trip's points with values from an elevation webservice, then
 * recalculates the trip's elevation gain, loss and difficulty. doInBackground does this only when
 * the user setting allows third-party altitudes and a network connection exists. It updates the
 * points first and then reloads them before updating the trip, so the trip sees the new altitude
 * sources. The results set in the background are reported to the listener from onPostExecute on
 * the main thread.
 */
package net.ixteto.walktracker.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.altitudes.FillAltitudesOpenElevationWebservice;
import net.ixteto.walktracker.altitudes.FillAltitudesWebservice;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.trip.TripHelper;

public class FillAltitudesTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FillAltitudesTask";

    private final Context context;
    private final FillAltitudesListener listener;
    private final int tripId;
    private final PointsDataSource pointsDataSource = PointsDataSource.getInstance();

    private final FillAltitudesWebservice fillAltitudesWebservice;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes these background writes
     * visible on the main thread. When the setting or network check fails, both fields keep these
     * initial values.
     */
    private boolean allPointsProcessed = false;
    private int numberOfUpdatedPoints = 0;

    public FillAltitudesTask(Context aContext, FillAltitudesListener aListener, int aTripId) {
        context = aContext.getApplicationContext();
        listener = aListener;
        tripId = aTripId;

        fillAltitudesWebservice = new FillAltitudesOpenElevationWebservice(aContext);
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Log.i(TAG, "start");

        // Only do an altitudes lookup when the user wants to
        if (SettingsUtils.parseFromPreferencesUseThirdPartyAltitudes(context)) {
            // We need a network connection to the webservice for altitude information
            boolean networkConnection = Utils.haveNetworkConnection(context, false);

            if (networkConnection) {
                Log.i(TAG, "Updating points for trip: " + tripId);

                updatePointsOfTrip();
                updateTrip();
            }
        }

        return true;
    }

    private void updatePointsOfTrip() {
        final List<Point> points = pointsDataSource.getPoints(tripId);
        for (int i=0; i < points.size(); i++) {
            Point p = points.get(i);

            // Skip if the data is already from a webservice
            if (!Point.AltitudeSource.WEBSERVICE.equals(p.getAltitudeSource())) {

                // One webservice request is made for each point still lacking a webservice
                // altitude. A null result leaves the point as it was, so a later run tries it
                // again.
                Double altitude = fillAltitudesWebservice.obtainAltitude(p.getLatitude(), p.getLongitude());

                // Points are identified by trip id and their time, and the counter grows only when
                // the database reports that the update took place.
                if ((altitude != null) && pointsDataSource.updateAltitudeOfPoint(tripId, p.getTimeAtPoint(), Point.AltitudeSource.WEBSERVICE, altitude)) {
                    Log.i(TAG, "Updated point: (tripId: " + tripId + ", timeAtPoint: " + p.getTimeAtPoint() + ") new altitude: " + altitude);
                    numberOfUpdatedPoints++;
                }
            }
        }
    }

    private void updateTrip() {
        TripsDataSource tripsDataSource = TripsDataSource.getInstance();

        Trip t = tripsDataSource.getTrip(tripId);
        if (t != null) {
            // The points are read again rather than reused, because the new altitudes and sources
            // were written only to the database, not to the earlier list.
            final List<Point> points = pointsDataSource.getPoints(tripId);
            // For example, 10 points with 3 already from the webservice, 6 successful lookups and
            // 1 null result give numberOfUpdatedPoints 6 and allPointsProcessed false. The trip
            // then stays unchanged until a later run fills the last point.
            allPointsProcessed = validatePoints(points);

            // Update the trip only when all points have altitudes from the webservice
            if (allPointsProcessed) {
                if (TripHelper.isValidTrip(points)) {
                    TripHelper tripHelper = new TripHelper(points);

                    t.setCumulativeElevationGainInMeters(tripHelper.getCumulativeElevationGainInMeters());
                    t.setCumulativeElevationLossInMeters(tripHelper.getCumulativeElevationLossInMeters());
                    t.setDifficulty(tripHelper.getDifficulty());

                    // Save the data
                    boolean updated = tripsDataSource.addOrUpdateTrip(t);

                    if (updated) {
                        Log.d(TAG, "Updated trip: " + t);
                    }
                }
            }
        }
    }

    // All points should come from the webservice
    private static boolean validatePoints(List<Point> points) {
        // An empty list passes, leaving the decision to TripHelper.isValidTrip.
        for (Point point : points) {
            if (!point.getAltitudeSource().equals(Point.AltitudeSource.WEBSERVICE)) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.i(TAG, "done");

        if (listener != null) {
            listener.onAltitudesFilled(tripId, allPointsProcessed, numberOfUpdatedPoints);
        }
    }

    public interface FillAltitudesListener {
        void onAltitudesFilled(int tripId, boolean allPointsProcessed, int numberOfUpdatedPoints);
    }
}
