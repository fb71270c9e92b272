package net.ixteto.walktracker.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.ixteto.walktracker.trip.GpxFileParser;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a GPX stream into tracks. A null gpx marks failure.
 */
public class ReadGpxTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "ImportGpxTask";
    private final ReadGpxTaskListener listener;
    private final InputStream inputStream;
    private List<GpxFileParser.Trk> gpx;

    public ReadGpxTask(ReadGpxTaskListener aListener, InputStream aStream) {
        listener = aListener;
        inputStream = aStream;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        parse();

        return true;
    }

    private void parse() {
        GpxFileParser parser = new GpxFileParser();

        gpx = null;
        try {
            gpx = parser.parse(inputStream);
        } catch (XmlPullParserException | IOException e) {
            // Parse errors leave gpx null, which leads to onGpxReadError.
            Log.e(TAG, "parse - ", e);
        }

        // A failed validation (no track with points) discards every track.
        if (!validateImportedGpx())
        {gpx = null;}
    }

    private boolean validateImportedGpx() {
        // 1 or more tracks
        if ((gpx == null) || (gpx.isEmpty())) {
            return false;
        }

        // Tracks without segments are skipped; one track with points is enough
        boolean result = false;
        for (GpxFileParser.Trk trk : gpx) {
            List<GpxFileParser.Trkseg> segments = trk.getTrksegs();
            if ((segments != null) && (!segments.isEmpty())) {
                // Only the first segment of each track is checked. For example, a track with
                // points followed by a track whose first segment is empty gives true.
                List<GpxFileParser.Trkpt> segment = segments.get(0).getTrkpts();
                result = result || ((segment != null) && (!segment.isEmpty()));
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            // Null and empty gpx both count as an error.
            if ((gpx == null) || (gpx.isEmpty())) {
                listener.onGpxReadError();
            } else {
                listener.onGpxRead(gpx);
            }
        }
    }

    public interface ReadGpxTaskListener {
        void onGpxRead(List<GpxFileParser.Trk> gpx);

        void onGpxReadError();
    }
}
