// Stand-in for the Nominatim reverse-geocoding service: answers /reverse?format=json&lat=..&lon=.. with the
// address of the nearest place in a places file (CSV: name,type,country,latitude,longitude), the place's
// name given under its type (city, town, village, ...) as Nominatim's address details do.
package stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Reverse-geocodes against a fixed list of places. readPlaces parses the places file once, and
 * start serves /reverse with a handler that keeps that list, reads lat and lon from the query,
 * picks the place at the least great-circle distance and writes it as JSON. The list must not be
 * empty, as taking the nearest place from an empty list throws.
 */
final class GeocodingServer {

    record Place(String name, String type, String country, double lat, double lon) {}

    private GeocodingServer() {
    }

    static List<Place> readPlaces(File placesFile) throws IOException {
        final List<Place> places = new ArrayList<>();
        for (String line : Files.readAllLines(placesFile.toPath())) {
            if (line.isBlank() || line.startsWith("#")) continue;
            final String[] f = line.split(",");
            // Each line is split at every comma, so it needs five fields in the order name, type,
            // country, latitude, longitude. A short line or a coordinate that is not a number
            // throws and ends the read.
            places.add(new Place(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
        }
        return places;
    }

    static HttpServer start(int port, List<Place> places) throws IOException {
        final HttpServer server = StandInServers.create(port);
        server.createContext("/reverse", exchange -> {
            final Map<String, String> q = StandInServers.query(exchange);
            // A missing or non-numeric lat or lon throws before any reply is sent.
            final double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
            // Each request scans the whole list, and on equal distances the place read first wins.
            final Place p = places.stream().min(Comparator.comparingDouble(c -> distance(lat, lon, c.lat(), c.lon()))).get();
            // The line Wien,city,Austria,48.2082,16.3738 gives display_name "Wien, Austria" and
            // address {"city":"Wien","country":"Austria"}, with lat and lon sent as strings.
            StandInServers.send(exchange, 200, "application/json; charset=utf-8",
                    "{\"lat\":\"" + p.lat() + "\",\"lon\":\"" + p.lon() + "\",\"display_name\":" + StandInServers.json(p.name() + ", " + p.country())
                            + ",\"address\":{" + StandInServers.json(p.type()) + ":" + StandInServers.json(p.name())
                            + ",\"country\":" + StandInServers.json(p.country()) + "}}");
        });
        server.start();
        return server;
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        final double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        // 12742 km is twice the Earth's mean radius of 6371 km, so this is the haversine formula.
        // For one degree of latitude, a = sin²(0.5°) ≈ 7.6e-5, which gives about 111.2 km.
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
