/*
 * Opens every downloaded offline map on a MapView through MapsforgeUtils.openMap. It also checks
 * whether the downloaded world map file exists.
 */
package net.ixteto.walktracker.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import org.mapsforge.map.android.view.MapView;

public final class OfflineMapUtils {
    private static final String TAG = "OfflineMapUtils";

    private OfflineMapUtils() {
    }

    /**
     * Open all offline maps (mapsforge) on the MapView.
     */
    public static boolean openMap(Activity activity, MapView mapView) {
        Log.d(TAG, "openMap");

        OfflineMapsFinder offlineMapsFinder = new OfflineMapsFinder(activity);

        List<Uri> mapUris = offlineMapsFinder.findMaps();

        // More than four maps only brings up a warning toast; all of them are still opened. The
        // toast is posted to the UI thread so it can be shown from whatever thread this runs on.
        if (mapUris.size() > 4) {
            activity.runOnUiThread(
                    () -> Toast.makeText(activity, activity.getString(R.string.hint_performance_too_many_maps), Toast.LENGTH_LONG).show()
            );
        }

        // With no maps found, the MapView is left untouched and false is returned.
        if (!mapUris.isEmpty()) {
            return MapsforgeUtils.openMap(activity, mapView, mapUris);
        }
        return false;
    }

    /**
     * Check if downloaded world map is available.
     */
    public static boolean checkDownloadedWorldMap(Context context) {
        //Check if the downloaded world map exists.
        File parentDir = new File(context.getFilesDir(), context.getString(R.string.dir_downloaded_maps));
        // Only the top level of the downloaded-maps directory is checked, not its subdirectories.
        File worldMap = new File(parentDir, MapsforgeUtils.MAP_WORLD);
        return worldMap.exists();
    }
}
