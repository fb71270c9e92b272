/*
 * Tests the GPX rules for sharing and import. The first test writes three points with
 * GpxFileCreator and reads them back with GpxFileParser, also checking that a failed write reports
 * false. The second feeds handwritten GPX with offset times, unknown elements and unreadable
 * values. Each test runs with a non-UTC default zone, so any use of the local zone would shift
 * times.
 */
package net.ixteto.walktracker.trip;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import net.ixteto.walktracker.domain.Point;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GPX rules of sharing and import: what GpxFileCreator writes, GpxFileParser reads back. */
@RunWith(RobolectricTestRunner.class)
public class GpxFileParserTest {
  private TimeZone zone;

  @Before
  public void awayFromUtc() {
    // GPX times are UTC; a device elsewhere must not shift them.
    zone = TimeZone.getDefault();
    // Tokyo is nine hours off UTC, so parsing or formatting in the local zone would visibly move
    // every time.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
  }

  @After
  public void restoreZone() {
    TimeZone.setDefault(zone);
  }

  @Test
  public void writtenTrackIsReadBackInUtc() throws Exception {
    Point web = new Point(-33.9, -18.4, 0, 1714557600000d);
    web.setAltitudeSource(Point.AltitudeSource.WEBSERVICE);
    web.setAltitude(120);
    Point gps = new Point(-33.91, -18.41, 300, 1714557660000d);
    Point untimed = new Point(-33.92, -18.42, 300, 0);
    File file = File.createTempFile("trip", ".gpx");
    GpxFileCreator creator = new GpxFileCreator();
    creator.setPoints(Arrays.asList(web, gps, untimed));
    creator.setFile(file);
    // The creator adds the first argument in parentheses after the name, and the name's < and &
    // must survive writing and reading as text.
    assertEquals(true, creator.create("WalkTracker", "http://127.0.0.1/", "Tour <1> & more"));
    // A full disk: the file is not reported as written
    GpxFileCreator full = new GpxFileCreator();
    full.setPoints(Arrays.asList(web, gps, untimed));
    // /dev/full opens but fails every write with "no space".
    full.setFile(new File("/dev/full"));
    assertEquals(false, full.create("WalkTracker", "http://127.0.0.1/", "Tour"));

    List<GpxFileParser.Trk> trks = new GpxFileParser().parse(new FileInputStream(file));
    assertEquals(1, trks.size());
    assertEquals("Tour <1> & more (WalkTracker)", trks.get(0).getName());
    List<GpxFileParser.Trkpt> pts = trks.get(0).getTrksegs().get(0).getTrkpts();
    assertEquals(3, pts.size());
    assertEquals(-33.9, pts.get(0).getLat(), 0);
    assertEquals(-18.4, pts.get(0).getLon(), 0);
    assertEquals(120, pts.get(0).getEle(), 0);
    assertEquals(1714557600000d, pts.get(0).getTime(), 0);
    // Only web service altitudes are written; GPS ones become 0.
    assertEquals(0, pts.get(1).getEle(), 0);
    assertEquals(1714557660000d, pts.get(1).getTime(), 0);
    // A point without a time gets the segment's first negative counter.
    assertEquals(-1, pts.get(2).getTime(), 0);
  }

  @Test
  public void zonedTimesUnknownElementsAndUnreadableValues() throws Exception {
    String gpx = "<gpx><metadata><time>x</time></metadata><wpt lat=\"1\" lon=\"1\"><name>w</name></wpt>"
        + "<trk><extensions><a><b/></a></extensions><trkseg>"
        + "<trkpt lat=\"1\" lon=\"2\"><time>2024-05-01T12:00:00.500+0200</time><extensions><c/></extensions></trkpt>"
        + "<trkpt lon=\"2\"><ele>abc</ele></trkpt><trkpt lat=\"1\" lon=\"2\"><time>yesterday</time></trkpt>"
        + "<trkpt lat=\"1\" lon=\"2\"><time>2024-05-01T10:00:00.500Z</time></trkpt>"
        + "</trkseg><trkseg><trkpt lat=\"1\" lon=\"2\"/></trkseg></trk></gpx>";
    List<GpxFileParser.Trk> trks = new GpxFileParser()
        .parse(new ByteArrayInputStream(gpx.getBytes(StandardCharsets.UTF_8)));
    // The metadata and the waypoint make no track; only the trk element becomes one.
    assertEquals(1, trks.size());
    List<GpxFileParser.Trkpt> pts = trks.get(0).getTrksegs().get(0).getTrkpts();
    // 12:00:00.500 at +02:00 is 10:00:00.500 UTC, so this and the Z time below give the same
    // millisecond value.
    assertEquals(1714557600500d, pts.get(0).getTime(), 0);
    // A trkpt without lat gets -1, as does the unreadable ele, and with no time it takes the
    // segment's first counter, -1.
    assertEquals(-1, pts.get(1).getLat(), 0);
    assertEquals(-1, pts.get(1).getEle(), 0);
    assertEquals(-1, pts.get(1).getTime(), 0);
    // An unreadable time counts like a missing one and takes the next counter, -2.
    assertEquals(-2, pts.get(2).getTime(), 0);
    assertEquals(1714557600500d, pts.get(3).getTime(), 0); // UTC, as GPX writes it
    // The counter restarts at -1 in each new segment.
    assertEquals(-1, trks.get(0).getTrksegs().get(1).getTrkpts().get(0).getTime(), 0);
  }
}
