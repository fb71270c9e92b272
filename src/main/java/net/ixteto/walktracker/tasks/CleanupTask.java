/*
 * Runs the points store's clean-up, deletes the trips whose ids it returns, and hands those ids
 * and the number of deleted trips to the listener on whatever thread ran call.
 */
package net.ixteto.walktracker.tasks;

import android.util.Log;

import java.util.List;
import java.util.concurrent.Callable;

import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;

public class CleanupTask implements Callable<Boolean> {
    private static final String TAG = "CleanupTask";

    private final CleanupListener listener;
    private final PointsDataSource pointsDataSource;
    private final TripsDataSource tripsDataSource;

    public CleanupTask(CleanupListener aListener,
                       PointsDataSource aPointsDataSource,
                       TripsDataSource aTripsDataSource) {
        listener = aListener;
        pointsDataSource = aPointsDataSource;
        tripsDataSource = aTripsDataSource;
    }

    @Override
    public Boolean call() {
        Log.i(TAG, "Cleanup");

        List<Integer> tripIds = pointsDataSource.cleanUp();
        int trips = tripsDataSource.deleteTrips(tripIds);

        if (listener != null) {
            listener.onCleanupReady(tripIds, trips);
        }

        // Always true; the ids and count given to the listener are the only record of what was
        // removed.
        return true;
    }

    public interface CleanupListener {
        void onCleanupReady(List<Integer> lostTripIds, int lostTrips);
    }
}
