// Stand-in for the mapsforge map writer (not served from Maven Central): writes small offline map files in
// the published mapsforge binary map file format (version 3, one zoom interval, no debug data), which the
// offline map stand-in server serves and mapsforge's MapFile reads.
package stubs.servers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class MapFileWriter {

    /** A point of interest: one tag "key=value" and an optional name. */
    public record Poi(double lat, double lon, String tag, String name) {}

    /** A way: one tag, an optional name and its nodes as lat,lon pairs (closed when first equals last). */
    public record Way(String tag, String name, double... latLons) {}

    private static final int ZOOM_MIN = 0, ZOOM_MAX = 21;

    private MapFileWriter() {
    }

    /** Writes the map files the stand-in serves: world.map at the top and europe/vienna.map below it. */
    public static void writeMaps(File dir, List<Poi> places) throws IOException {
        write(new File(dir, "world.map"), -85.0511, -180, 85.0511, 180, 4, places, List.of());

        final List<Poi> pois = new ArrayList<>(List.of(
                new Poi(48.2082, 16.3738, "place=city", "Wien"),
                new Poi(48.2065, 16.3700, "amenity=cafe", "Café am Ring"),
                new Poi(48.1860, 16.3130, "tourism=attraction", "Schönbrunn")));
        final List<Way> ways = new ArrayList<>();
        for (int i = 0; i <= 8; i++) {
            final double lat = 48.165 + i * 0.01;
            ways.add(new Way("highway=residential", (i + 1) + ". Quergasse", lat, 16.305, lat, 16.445));
        }
        for (int j = 0; j <= 13; j++) {
            final double lon = 16.31 + j * 0.01;
            ways.add(new Way(j % 2 == 0 ? "highway=residential" : "highway=footway", (j + 1) + ". Längsgasse",
                    48.155, lon, 48.245, lon));
        }
        ways.add(new Way("leisure=park", "Stadtpark", 48.2030, 16.3760, 48.2060, 16.3810, 48.2030, 16.3830,
                48.2000, 16.3790, 48.2030, 16.3760));
        ways.add(new Way("waterway=river", "Wienfluss", 48.1850, 16.3000, 48.1950, 16.3400, 48.2010, 16.3700,
                48.2100, 16.3850, 48.2150, 16.3900));
        write(new File(dir, "europe/vienna.map"), 48.15, 16.30, 48.25, 16.45, 14, pois, ways);
    }

    /** Writes one map file covering the box, with a single zoom interval (0-21) around baseZoom. */
    public static void write(File file, double minLat, double minLon, double maxLat, double maxLon, int baseZoom,
                             List<Poi> pois, List<Way> ways) throws IOException {
        final List<String> poiTags = new ArrayList<>(), wayTags = new ArrayList<>();
        pois.forEach(p -> { if (!poiTags.contains(p.tag())) poiTags.add(p.tag()); });
        ways.forEach(w -> { if (!wayTags.contains(w.tag())) wayTags.add(w.tag()); });

        // Sub-file: tile index (5 bytes a tile, offsets from the sub-file start), then the tiles, row by row
        final int left = lonToTileX(minLon, baseZoom), right = lonToTileX(maxLon, baseZoom);
        final int top = latToTileY(maxLat, baseZoom), bottom = latToTileY(minLat, baseZoom);
        final int tiles = (right - left + 1) * (bottom - top + 1);
        final ByteArrayOutputStream index = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                final long offset = tiles * 5L + data.size();
                for (int b = 4; b >= 0; b--) index.write((int) (offset >>> (8 * b)));
                data.write(tile(x, y, baseZoom, pois, ways, poiTags, wayTags));
            }
        }
        final long subFileSize = index.size() + data.size();

        final ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
        final DataOutputStream h = new DataOutputStream(headerBytes);
        h.writeInt(3);                              // file version
        h.writeLong(0);                             // file size, set below
        h.writeLong(System.currentTimeMillis());    // date of creation
        h.writeInt(micro(minLat));
        h.writeInt(micro(minLon));
        h.writeInt(micro(maxLat));
        h.writeInt(micro(maxLon));
        h.writeShort(256);                          // tile size
        writeString(headerBytes, "Mercator");
        h.writeByte(0);                             // flags: no debug data, no optional fields
        h.writeShort(poiTags.size());
        for (String tag : poiTags) writeString(headerBytes, tag);
        h.writeShort(wayTags.size());
        for (String tag : wayTags) writeString(headerBytes, tag);
        h.writeByte(1);                             // one zoom interval
        h.writeByte(baseZoom);
        h.writeByte(ZOOM_MIN);
        h.writeByte(ZOOM_MAX);
        final long start = 24 + headerBytes.size() + 16;
        h.writeLong(start);
        h.writeLong(subFileSize);

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(out);
        o.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
        o.writeInt(headerBytes.size());
        final byte[] header = headerBytes.toByteArray();
        final long fileSize = start + subFileSize;
        for (int b = 0; b < 8; b++) header[4 + b] = (byte) (fileSize >>> (56 - 8 * b));
        o.write(header);
        index.writeTo(o);
        data.writeTo(o);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
    }

    /** One tile: zoom table, first way offset, the POIs and ways whose extent touches the tile. */
    private static byte[] tile(int x, int y, int zoom, List<Poi> pois, List<Way> ways,
                               List<String> poiTags, List<String> wayTags) throws IOException {
        final double north = tileYToLat(y, zoom), south = tileYToLat(y + 1, zoom);
        final double west = tileXToLon(x, zoom), east = tileXToLon(x + 1, zoom);
        final int originLat = micro(north), originLon = micro(west);

        final ByteArrayOutputStream poiData = new ByteArrayOutputStream(), wayData = new ByteArrayOutputStream();
        int poiCount = 0, wayCount = 0;
        for (Poi p : pois) {
            if (p.lat() < south || p.lat() > north || p.lon() < west || p.lon() > east) continue;
            poiCount++;
            writeSigned(poiData, micro(p.lat()) - originLat);
            writeSigned(poiData, micro(p.lon()) - originLon);
            poiData.write(5 << 4 | 1);              // layer 0 (stored +5), one tag
            writeUnsigned(poiData, poiTags.indexOf(p.tag()));
            writeFeatures(poiData, p.name());
        }
        for (Way w : ways) {
            final double[] ll = w.latLons();
            double minLa = 90, maxLa = -90, minLo = 180, maxLo = -180;
            for (int i = 0; i < ll.length; i += 2) {
                minLa = Math.min(minLa, ll[i]); maxLa = Math.max(maxLa, ll[i]);
                minLo = Math.min(minLo, ll[i + 1]); maxLo = Math.max(maxLo, ll[i + 1]);
            }
            if (maxLa < south || minLa > north || maxLo < west || minLo > east) continue;
            wayCount++;
            final ByteArrayOutputStream way = new ByteArrayOutputStream();
            way.write(0xff);                        // sub-tile bitmap: all 16 sub-tiles
            way.write(0xff);
            way.write(5 << 4 | 1);
            writeUnsigned(way, wayTags.indexOf(w.tag()));
            writeFeatures(way, w.name());           // single-delta nodes, one way data block
            writeUnsigned(way, 1);                  // one coordinate block: the outer way only
            writeUnsigned(way, ll.length / 2);
            int lastLat = originLat, lastLon = originLon;
            for (int i = 0; i < ll.length; i += 2) {
                writeSigned(way, micro(ll[i]) - lastLat);
                writeSigned(way, micro(ll[i + 1]) - lastLon);
                lastLat = micro(ll[i]);
                lastLon = micro(ll[i + 1]);
            }
            writeUnsigned(wayData, way.size());
            way.writeTo(wayData);
        }

        final ByteArrayOutputStream t = new ByteArrayOutputStream();
        for (int z = ZOOM_MIN; z <= ZOOM_MAX; z++) {   // zoom table: everything shows from the lowest zoom on
            writeUnsigned(t, z == ZOOM_MIN ? poiCount : 0);
            writeUnsigned(t, z == ZOOM_MIN ? wayCount : 0);
        }
        writeUnsigned(t, poiData.size());
        poiData.writeTo(t);
        wayData.writeTo(t);
        return t.toByteArray();
    }

    private static void writeFeatures(ByteArrayOutputStream out, String name) {
        out.write(name != null ? 0x80 : 0);
        if (name != null) writeString(out, name);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        final byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeUnsigned(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** Variable byte encoding, unsigned: 7 bits a byte, low bits first, high bit set while more follow. */
    private static void writeUnsigned(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7f) != 0) {
            out.write(value & 0x7f | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    /** Variable byte encoding, signed: as unsigned, but the last byte holds 6 bits and the sign (0x40). */
    private static void writeSigned(ByteArrayOutputStream out, int value) {
        int rest = Math.abs(value);
        while ((rest & ~0x3f) != 0) {
            out.write(rest & 0x7f | 0x80);
            rest >>>= 7;
        }
        out.write(rest | (value < 0 ? 0x40 : 0));
    }

    private static int micro(double degrees) {
        return (int) Math.round(degrees * 1_000_000);
    }

    private static int lonToTileX(double lon, int zoom) {
        return (int) Math.min(Math.max((lon + 180) / 360 * (1 << zoom), 0), (1 << zoom) - 1);
    }

    private static int latToTileY(double lat, int zoom) {
        final double sin = Math.sin(Math.toRadians(lat));
        final double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << zoom);
        return (int) Math.min(Math.max(y, 0), (1 << zoom) - 1);
    }

    private static double tileXToLon(int x, int zoom) {
        return x * 360.0 / (1 << zoom) - 180;
    }

    private static double tileYToLat(int y, int zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / (1 << zoom))));
    }
}
