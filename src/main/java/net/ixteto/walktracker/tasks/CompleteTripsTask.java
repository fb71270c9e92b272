/*
 * Builds or refreshes the stored trip summaries from the recorded points on a background thread.
 * Basic trips are derived from the points and compared with the ids of trips already stored as
 * complete. Each selected trip with valid points gets its distance, duration, average speed and an
 * end-point place name from the geocoding cache, and is then saved. onPostExecute reports to the
 * listener on the main thread, and the GeocodingCache is created for each run and released after
 * the loop.
 */
package net.ixteto.walktracker.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import net.ixteto.walktracker.db.GeocodingAddress;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.geocoding.GeocodingCache;
import net.ixteto.walktracker.trip.TripHelper;

public class CompleteTripsTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "CompleteTripsTask";
    private final Context context;
    private final TripsCompletedListener listener;
    private final PointsDataSource pointsDataSource;
    private final TripsDataSource tripsDataSource;

    public CompleteTripsTask(Context aContext, TripsCompletedListener aListener, PointsDataSource aPointsDataSource, TripsDataSource aTripsDataSource) {
        context = aContext.getApplicationContext();
        listener = aListener;
        pointsDataSource = aPointsDataSource;
        tripsDataSource = aTripsDataSource;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Log.i(TAG, "start");

        GeocodingCache gc = new GeocodingCache(context);

        /*
         * Add trips which are not complete yet and
         * the newest trip (which may have been updated with new points).
         */
        final List<BasicTrip> allTrips = pointsDataSource.deriveBasicTripsFromPoints(true);
        final List<Integer> completeTripIds = tripsDataSource.getTripIdsOfCompleteTrips();

        for (int i = 0; i < allTrips.size(); i++) {
            BasicTrip basicTrip = allTrips.get(i);

            // A trip is selected when no complete record exists for it. For example, with stored
            // ids [4, 5] and derived trips [5, 4], this gives false for both, and the special case
            // below still includes 5 because it sits at index 0.
            boolean include = !completeTripIds.contains(basicTrip.getId());

            // Special case when trip is present in database, but updated since then with new points belonging to the trip
            if (i == 0 && completeTripIds.contains(basicTrip.getId())) {
                include = true;
            }

            if (include) {
                /* Basic trip data */
                final List<Point> points = pointsDataSource.getPoints(basicTrip.getId());
                // Trips whose points fail TripHelper's validity check are skipped entirely, so no
                // record is created or updated for them.
                if (TripHelper.isValidTrip(points)) {
                    TripHelper t = new TripHelper(points);

                    Trip trip = new Trip(basicTrip);

                    // Calculated previously
                    Trip previousTrip = tripsDataSource.getTrip(basicTrip.getId());
                    if (previousTrip != null) {
                        trip.setCumulativeElevationGainInMeters(previousTrip.getCumulativeElevationGainInMeters());
                        trip.setDifficulty(previousTrip.getDifficulty());
                    }

                    /* Geocoding */
                    GeocodingAddress ga = gc.retrieveAddress(basicTrip.getEndPointLatitude(), basicTrip.getEndPointLongitude());

                    // Examples: city Lyon and country France give "Lyon, France", a country alone
                    // gives "France", and a null address leaves the name empty.
                    String description = "";

                    if (ga != null) {
                        if (ga.getCity() != null && !ga.getCity().isEmpty()) {
                            description += ga.getCity();
                        }
                        // The comma only goes between a city and a country.
                        if (ga.getCountry() != null && !ga.getCountry().isEmpty()) {
                            description += (description.isEmpty() ? "" : ", ") + ga.getCountry();
                        }
                    }

                    trip.setEndPointFriendlyName(description);

                    /* Trip specific data */
                    trip.setAverageSpeedinKilometersPerHour(t.getAverageSpeedinKilometersPerHour());
                    trip.setDistanceInKilometers(t.getDistanceInKilometers());
                    trip.setDurationInMillisec(t.getDurationInMillisec());

                    // Save the data
                    tripsDataSource.addOrUpdateTrip(trip);
                }
            }
        }

        // Released only after the loop, since every selected trip looks up its address through
        // this same instance.
        gc.onDestroy();

        // Always true, so the listener cannot tell from the result whether any trip was saved.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.i(TAG, "done");

        if (listener != null) {
            listener.onTripsCompleted(result);
        }
    }

    public interface TripsCompletedListener {
        void onTripsCompleted(Boolean result);
    }
}
