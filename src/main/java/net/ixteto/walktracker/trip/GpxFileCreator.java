/*
 * Writes a list of points as a GPX 1.1 document holding one metadata block and a single track with
 * one segment. Call setFile and setPoints before create, which writes nothing and returns false
 * when no file has been set. All times are written in UTC with a literal "Z".
 */
package net.ixteto.walktracker.trip;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import net.ixteto.walktracker.db.LocationStatistics;
import net.ixteto.walktracker.domain.Point;

public class GpxFileCreator {

    /**
     * A compile-time switch for the debug log lines in create, which stay silent while it is
     * false.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "GpxFileCreator";

    private List<Point> points;
    private File file;

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean create(final String metadataName, final String metadataLink, final String trackName) {
        if (file != null) {

            // The formatter is set to UTC and has no zone field, so "Z" is appended by hand; for
            // example, 0 ms gives 1970-01-01T00:00:00Z.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The GPX creator attribute is built as "name - link" from the two metadata arguments.
            final String creator=metadataName+" - "+metadataLink;

            if (DEBUG) Log.d(TAG, "create >> file:" + file.toString());

            try {
                FileOutputStream outputStreamData = new FileOutputStream(file);
                PrintStream ps = new PrintStream(outputStreamData);

                if (DEBUG) Log.d(TAG, "create >> GPX headers");
                ps.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                // The creator and link values are put into the attributes as given, while the
                // track name below is wrapped in CDATA.
                ps.print("<gpx version=\"1.1\" creator=\""+ creator +
                        "\" xmlns=\"http://www.topografix.com/GPX/1/1\" " +
                        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                        "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 " +
                        "http://www.topografix.com/GPX/1/1/gpx.xsd\">\n");

                if (DEBUG) Log.d(TAG, "create >> GPX metadata");
                ps.print("\t<metadata>\n");
                ps.print("\t\t<link href=\""+ metadataLink +"\">\n");
                ps.print("\t\t\t<text>"+metadataName+"</text>\n");
                ps.print("\t\t</link>\n");
                // The metadata time is taken from the last point, so points must be set and must
                // not be empty before create is called.
                ps.print("\t\t<time>"
                        +simpleDateFormat.format(points.get(points.size()-1).getTimeAtPoint())+"Z"
                        +"</time>\n");
                ps.print("\t</metadata>\n\n");

                if (DEBUG) Log.d(TAG, "create >> Write GPX track");
                ps.print("\t<trk>\n");
                ps.print("\t\t<name><![CDATA["+trackName+" ("+metadataName+")"+"]]></name>\n");
                ps.print("\t\t<number>1</number>\n");
                ps.print("\t\t<trkseg>\n");

                final LocationStatistics locationStatistics = new LocationStatistics();
                Point point;
                for (int i=0; i<points.size(); i++) {
                    point = points.get(i);

                    locationStatistics.addPoint(point);

                    ps.print("\t\t\t<trkpt");
                    // The real altitude is written only when its source is WEBSERVICE; for every
                    // other source the ele element holds 0.
                    ps.print(" lat=\"" + point.getLatitude() + "\" lon=\"" + point.getLongitude()
                            + "\"><ele>"
                            + ((point.getAltitudeSource().equals(Point.AltitudeSource.WEBSERVICE)) ?
                            point.getAltitude() : 0)
                            + "</ele>");
                    // A point with a time of zero or less gets no time element, which matches
                    // GpxFileParser giving negative placeholder times to points without one.
                    if (point.getTimeAtPoint() > 0) {
                        ps.print("<time>" + simpleDateFormat.format(point.getTimeAtPoint())
                                + "Z" + "</time>");
                    }
                    ps.print("</trkpt>" + "\n");
                }
                ps.print("\t\t</trkseg>\n");
                ps.print("\t</trk>\n");

                if (DEBUG) Log.d(TAG, "create >> GPX footers");
                ps.print("</gpx>" + "\n");

                ps.close();
                outputStreamData.flush();
                outputStreamData.close();

                // This is logged before the error check, so it also appears when checkError later
                // makes create return false.
                Log.i(TAG, "create >> file (" + file.toString() + ") created.");
                // PrintStream hides write errors; checkError tells whether a write or the close failed.
                return !ps.checkError();

            } catch (IOException e) {
                Log.e(TAG, "create >> IOException while creating file (" + file.toString() +
                        "): ", e);
                return false;
            }
        } else {
            return false;
        }
    }
}
