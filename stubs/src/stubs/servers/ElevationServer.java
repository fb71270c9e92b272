// Stand-in for the Open-Elevation lookup service: answers ?locations=lat,lon|lat,lon with
// {"results":[{"latitude":..,"longitude":..,"elevation":..}]}, each elevation (whole metres) interpolated
// bilinearly from a grid file (CSV: first row the longitudes, then a latitude and its elevations a row);
// outside the grid the nearest edge holds.
package stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

final class ElevationServer {

    private ElevationServer() {
    }

    static HttpServer start(int port, File gridFile) throws IOException {
        final List<String[]> lines = Files.readAllLines(gridFile.toPath()).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split(",")).toList();
        final double[] lons = Arrays.stream(lines.get(0)).skip(1).mapToDouble(Double::parseDouble).toArray();
        final double[] lats = new double[lines.size() - 1];
        final double[][] grid = new double[lats.length][];
        for (int i = 0; i < lats.length; i++) {
            lats[i] = Double.parseDouble(lines.get(i + 1)[0]);
            grid[i] = Arrays.stream(lines.get(i + 1)).skip(1).mapToDouble(Double::parseDouble).toArray();
        }
        final HttpServer server = StandInServers.create(port);
        server.createContext("/api/v1/lookup", exchange -> {
            final StringBuilder results = new StringBuilder();
            for (String location : StandInServers.query(exchange).get("locations").split("\\|")) {
                final String[] ll = location.split(",");
                final double lat = Double.parseDouble(ll[0].trim()), lon = Double.parseDouble(ll[1].trim());
                results.append(results.length() == 0 ? "" : ",").append("{\"latitude\":").append(lat)
                        .append(",\"longitude\":").append(lon).append(",\"elevation\":")
                        .append(Math.round(elevation(lats, lons, grid, lat, lon))).append('}');
            }
            StandInServers.send(exchange, 200, "application/json", "{\"results\":[" + results + "]}");
        });
        server.start();
        return server;
    }

    private static double elevation(double[] lats, double[] lons, double[][] grid, double lat, double lon) {
        final int i = cell(lats, lat), j = cell(lons, lon);
        final double u = fraction(lats, i, lat), v = fraction(lons, j, lon);
        return (1 - u) * ((1 - v) * grid[i][j] + v * grid[i][j + 1])
                + u * ((1 - v) * grid[i + 1][j] + v * grid[i + 1][j + 1]);
    }

    /** The cell's lower grid line: the last one at or below the value, kept inside the grid. */
    private static int cell(double[] axis, double value) {
        int i = 0;
        while (i < axis.length - 2 && value >= axis[i + 1]) i++;
        return i;
    }

    /** The position in the cell from 0 to 1; clamped, so that outside the grid its edge holds. */
    private static double fraction(double[] axis, int i, double value) {
        return Math.min(Math.max((value - axis[i]) / (axis[i + 1] - axis[i]), 0), 1);
    }
}
