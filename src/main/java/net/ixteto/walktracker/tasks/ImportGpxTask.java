package net.ixteto.walktracker.tasks;

import android.os.AsyncTask;

import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.domain.Point;
import net.ixteto.walktracker.trip.GpxFileParser;

/**
 * Stores the points of one GPX track as a single new trip and reports how many were added.
 */
public class ImportGpxTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ImportGpxTask";
    private static final String MAGIC_TRK_NAME_TRANSFER = "TRANSFER_";
    private final ImportGpxTaskListener listener;
    private final GpxFileParser.Trk trk;

    private int importedPoints;

    public ImportGpxTask(ImportGpxTaskListener aListener, GpxFileParser.Trk aTrk) {
        listener = aListener;
        trk = aTrk;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        imp();

        return true;
    }

    private void imp() {
        if (trk == null) {
            // A null track fails the task before any point is written.
            throw new IllegalArgumentException("Track not set.");
        }

        importedPoints = 0;

        final PointsDataSource pointsDataSource = PointsDataSource.getInstance();

        // Add points to database as a new trip
        final int newTripId = pointsDataSource.getNewTripId();
        // Tracks with a name starting with the transfer prefix are stored as internal manual points
        final Point.PointType type = trk.getName() != null && trk.getName().startsWith(MAGIC_TRK_NAME_TRANSFER)
                ? Point.PointType.INTERNAL_MANUAL
                : Point.PointType.IMPORTED;

        // For each point in the trip: persist
        for (GpxFileParser.Trkseg seg : trk.getTrksegs()) {
            for (GpxFileParser.Trkpt tp : seg.getTrkpts()) {
                // Check values: -1 marks a latitude/longitude that could not be read
                if ((tp.getLat() != -1) && (tp.getLon() != -1)) {
                    // Elevation may be unknown, use something neutral
                    double elevation = tp.getEle() > -1 ? tp.getEle() : 0;

                    boolean added = pointsDataSource.addNewPoint(new Point(tp.getLat(), tp.getLon(), elevation, tp.getTime()), newTripId, type);

                    if (added) {
                        // Counts only points that addNewPoint accepted.
                        importedPoints++;
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onGpxImported(importedPoints);
        }
    }

    public interface ImportGpxTaskListener {
        void onGpxImported(int pointsAdded);
    }
}
