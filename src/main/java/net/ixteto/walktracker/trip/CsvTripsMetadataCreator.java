/*
 * Writes trips as pipe-separated text, one line per trip, with an optional header line whose
 * column names carry the unit labels. Call setTrips before create, which returns false when no
 * trips or no output file have been given. The preference for miles or kilometres is read on each
 * call to create, and it decides both the header labels and the converted row values.
 */
package net.ixteto.walktracker.trip;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;

import net.ixteto.walktracker.MetricHelper;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.domain.Trip;

public class CsvTripsMetadataCreator {

    private static final String TAG = "CsvTripsMetadataCreator";

    private final Context context;
    /**
     * Null until setTrips is called, and create refuses to write while it stays null.
     */
    private List<Trip> trips;

    public CsvTripsMetadataCreator(final Context context) {
        this.context = context;
    }

    public void setTrips(List<Trip> trips) {
        this.trips = trips;
    }

    /**
     * The result is true only when the file was opened and the PrintStream reports no error. A
     * null outfile, null trips or an IOException all give false, and an existing file is
     * overwritten from the start.
     */
    public boolean create(final boolean addHeader, final File outfile) {

        final boolean use_miles = SettingsUtils.parseFromPreferencesUseMile(context);

        if (outfile != null && trips != null) {
            try {
                final FileOutputStream outputStreamData = new FileOutputStream(outfile);
                final PrintStream ps = new PrintStream(outputStreamData);

                if (addHeader) {
                    final StringBuilder header = new StringBuilder();

                    // Every line, the header included, ends with a trailing '|' before the
                    // newline, so the readers of this file see an empty last field.
                    header.append("ENDPOINT_TIME_FRIENDLY|ENDPOINT_LOCATION_LATITUDE|ENDPOINT_LOCATION_LONGITUDE|ENDPOINT_LOCATION_FRIENDLY|");

                    header.append("DISTANCE_");
                    // The unit suffix comes from string resources, so the exact header text
                    // depends on the app's resources and language.
                    header.append(context.getString(use_miles ? R.string.chart_miles : R.string.chart_km));

                    header.append("|");

                    header.append("AVERAGE_SPEED_");
                    header.append(context.getString(use_miles ? R.string.chart_miles_h : R.string.chart_km_h));

                    header.append("|");

                    header.append("ELEVATION_GAIN_");
                    header.append(context.getString(use_miles ? R.string.chart_feet : R.string.chart_meters));

                    header.append("|\n");

                    ps.print(header.toString());
                }

                for (final Trip trip : trips) {

                    float distanceInKilometers = trip.getDistanceInKilometers();
                    float averageSpeedinKilometersPerHour = (float) trip.getAverageSpeedinKilometersPerHour();
                    float elevationGainInMeters = (float) trip.getCumulativeElevationGainInMeters();
                    // The speed goes through the same km-to-mile conversion as the distance,
                    // because km/h and mph differ by that same factor.
                    if (use_miles) {
                        distanceInKilometers = MetricHelper.convertKmToMile(distanceInKilometers);
                        averageSpeedinKilometersPerHour = MetricHelper.convertKmToMile(averageSpeedinKilometersPerHour);
                        elevationGainInMeters = MetricHelper.convertMetersToFeet(elevationGainInMeters);
                    }

                    final StringBuilder data = new StringBuilder();

                    data.append(trip.getDateTime()).append("|");
                    data.append(trip.getEndPointLatitude()).append("|");
                    data.append(trip.getEndPointLongitude()).append("|");

                    // A trip with no friendly name gets an empty field, which keeps the column
                    // count the same on every line.
                    final String name = (trip.getEndPointFriendlyName() != null)
                            ? trip.getEndPointFriendlyName() : "";
                    data.append(name).append("|");

                    // The number is rounded to one decimal in the device locale, so 12.34 becomes
                    // "12.3", or "12,3" under a locale that uses a decimal comma.
                    data.append(String.format(Locale.getDefault(),
                            "%.1f", distanceInKilometers)).append("|");

                    data.append(String.format(Locale.getDefault(),
                            "%.1f", averageSpeedinKilometersPerHour)).append("|");

                    data.append(String.format(Locale.getDefault(),
                            "%.1f", elevationGainInMeters)).append("|");


                    data.append("\n");

                    ps.print(data.toString());
                }

                // Closing the PrintStream also closes the FileOutputStream below it.
                ps.close();
                outputStreamData.flush();
                outputStreamData.close();
                // PrintStream hides write errors; checkError tells whether a write or the close failed.
                return !ps.checkError();

            } catch (IOException e) {
                Log.e(TAG, "create - IOException while creating file (" + outfile.toString() +
                        "): ", e);
                return false;
            }
        } else {
            return false;
        }
    }
}
