/*
 * Parses a GPX stream into a list of tracks, each with a name and its segments of track points,
 * using a pull parser. Reading is recursive descent: parse hands the root element to readFile,
 * which hands each trk to readTrk, then trkseg to readTrksegs, trkpt to readTrkpt, and ele/time to
 * readEle and readTime. skip discards any other element with its whole subtree. A missing or
 * unreadable number becomes -1, and points without a usable time get negative placeholder times of
 * -1, -2, and so on in each segment. The input stream is always closed by parse.
 */
package net.ixteto.walktracker.trip;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GpxFileParser {

    /**
     * One point in a segment. Its time holds epoch milliseconds, or a negative placeholder, and is
     * mutable so that readTrksegs can assign that placeholder after the point is read.
     */
    public static class Trkpt {

        private final double lat;
        private final double lon;
        private final double ele;
        private double time;

        private Trkpt(final double lat, final double lon, final double ele, final double time) {
            this.lat = lat;
            this.lon = lon;
            this.ele = ele;
            this.time = time;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public double getEle() {
            return ele;
        }

        public double getTime() {
            return time;
        }

        public void setTime(final double time) {
            this.time = time;
        }
    }

    public static class Trkseg {

        private final List<Trkpt> trkpts = new ArrayList<>();

        private Trkseg() {}

        public List<Trkpt> getTrkpts() {
            return trkpts;
        }
    }

    public static class Trk {

        private final List<Trkseg> trksegs = new ArrayList<>();
        private String name;

        private Trk() {}

        public List<Trkseg> getTrksegs() {
            return trksegs;
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }
    }

    // Log tag to easily find statements made by this class
    private static final String TAG = "GpxFileParser";

    /**
     * A null namespace lets each require call match an element by name alone, which fits with
     * namespace processing being turned off in parse.
     */
    private static final String ns = null;

    /**
     * sdf1 expects milliseconds and a zone, 'Z' or like +0200; sdf2 reads a time without
     * milliseconds (its zone left unread) as UTC, which GPX times are.
     */
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXX");
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    static {
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * nextTag moves to the root start tag, and readFile then requires it to be "gpx", otherwise an
     * XmlPullParserException is thrown. The finally block closes the stream even when parsing
     * fails.
     */
    public List<Trk> parse(final InputStream in)
            throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readFile(parser);
        } finally {
            in.close();
        }
    }

    private List<Trk> readFile(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        List<Trk> trks = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "gpx");
        // Each child element is read completely by its reader or by skip, so the first END_TAG
        // seen at this level is the closing tag of gpx, which ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the trk tag
            if (name.equals("trk")) {
                trks.add(readTrk(parser));
            } else {
                skip(parser);
            }
        }
        return trks;
    }

    private Trk readTrk(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "trk");
        Trk trk = new Trk();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("trkseg")) {
                trk.getTrksegs().add(readTrksegs(parser));
            } else if (name.equals("name")) {
                // If a track has more than one name element, the last one wins.
                trk.setName(readName(parser));
            } else {
                skip(parser);
            }
        }
        return trk;
    }

    private String readName(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "name");
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "name");
        return name;
    }

    // Parses the contents of a trkseg. If it encounters a trkpt tag, hands it off
    // to the readTrkpt method for processing. Otherwise, skips the tag.
    private Trkseg readTrksegs(final XmlPullParser parser)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "trkseg");

        Trkseg trkseg = new Trkseg();
        // The counter restarts for each segment. For example, points whose times are t, missing
        // and missing end up with t, -1 and -2. A point whose parsed time is exactly 0 is also
        // replaced, because the test is <= 0.
        int counter = -1;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the trkpt tag
            if (name.equals("trkpt")) {
                Trkpt trkpt = readTrkpt(parser);
                // Trkpoints without a timestamp get a decreasing negative timestamp,
                // in the order they were found
                if (trkpt.getTime() <= 0) {
                    trkpt.setTime(counter);
                    counter--;
                }
                trkseg.getTrkpts().add(trkpt);
            } else {
                skip(parser);
            }
        }
        return trkseg;
    }

    /**
     * Null or non-numeric text yields -1.0; for example, "abc" is logged and gives -1.0.
     */
    private double str2double(final String in) {
        double result = -1.0;
        if (in != null) {
            try {
                result = Double.parseDouble(in);
            } catch (NumberFormatException e) {
                Log.e(TAG, "str2double - Not possible to parse: " + in, e);
            }
        }
        return result;
    }

    // Parses the contents of an trkpt. If it encounters a ele or time tag, hands them
    // off to their respective read methods for processing. Otherwise, skips the tag.
    private Trkpt readTrkpt(final XmlPullParser parser)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "trkpt");

        // A missing lat or lon attribute gives a null value, which becomes -1.0.
        double lat = str2double(parser.getAttributeValue(null, "lat"));
        double lon = str2double(parser.getAttributeValue(null, "lon"));

        // Both keep -1 when the trkpt has no ele or time child.
        double ele = -1.0;
        double time = -1.0;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("ele")) {
                ele = readEle(parser);
            } else if (name.equals("time")) {
                time = readTime(parser);
            } else {
                skip(parser);
            }
        }
        return new Trkpt(lat, lon, ele, time);
    }

    // Processes elevation tags in the trkpt.
    private double readEle(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "ele");
        double ele = str2double(readText(parser));
        parser.require(XmlPullParser.END_TAG, ns, "ele");
        return ele;
    }

    // Processes time tags in the trkpt.
    private double readTime(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "time");
        Date date = null;
        double milliseconds = -1;
        String time = readText(parser);
        // Time is in ISO 8601 format, like 2017-02-10T07:27:52.000Z
        if (time != null) {
            try {
                // A value such as 2017-02-10T07:27:52Z has no milliseconds, so sdf1 fails on it.
                // sdf2 then reads its leading date and time, because parse does not need to
                // consume the trailing "Z".
                date = sdf1.parse(time);
            } catch (ParseException e) {
                Log.d(TAG, "readTime - (1) Not possible to parse time: " + time, e);
            }
            if (date == null) {
                try {
                    date = sdf2.parse(time);
                } catch (ParseException e) {
                    Log.d(TAG, "readTime - (2) Not possible to parse time: " + time, e);
                }
            }

            if (date != null) {
                milliseconds = date.getTime();
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "time");
        return milliseconds;
    }

    // Retrieves text value of tag
    private String readText(final XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // When the element is empty, the next event is already its END_TAG, so the empty string is
        // returned and the caller's require on the end tag still passes.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // This moves from the text to the element's END_TAG, which is where the callers expect
            // the parser to be.
            parser.nextTag();
        }
        return result;
    }

    /**
     * The method must be called on a START_TAG and returns positioned on its matching END_TAG, so
     * the caller's next() continues with the sibling that follows.
     */
    private void skip(final XmlPullParser parser)
            throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts the open tags. For <a><b/></a>: start a gives 1, start b gives 2, end b
        // gives 1, and end a gives 0, which stops the loop.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }
}
