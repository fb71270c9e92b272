package net.ixteto.walktracker.fragments.internal;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.activities.SettingsActivity;
import net.ixteto.walktracker.db.MapsDataSource;
import net.ixteto.walktracker.managers.download.DownloadOfflineMapManager;

import org.mapsforge.map.android.view.MapView;

/**
 * Some common re-usable functionality related to maps.
 */
public final class OfflineMapUtils {
    private static final String TAG = "OfflineMapUtils";

    private OfflineMapUtils() { }

    /**
     * Opens the selected offline map, or asks the user to download a map first
     * @return true if the map has been opened
     */
    public static boolean initMap(final FragmentActivity activity, final MapView mapView) {
        Log.d(TAG, "initMap - ");

        if (activity==null) {
            Log.d(TAG, "initMap - context==null");
            return false;
        }

        // No offline map selected yet
        java.io.File offlineMapPath = SettingsUtils.parseFromPreferencesOfflineMapLocation(activity);
        // A null path means no map was chosen. A world-map download is started and the user is
        // pointed to settings.
        if (null==offlineMapPath) {
            // Check if world map is downloaded or not; if not; start downloading it
            checkDownloadWorldMap(activity);

            // Show settings message with download first
            String text = activity.getString(R.string.message_offline_maps_download_first);
            settingsDownloadMap(activity, text);

            // No map...
            return false;
        }

        // Open map
        boolean opened = net.ixteto.walktracker.common.OfflineMapUtils.openMap(activity, mapView);

        if (!opened) {
            // Show settings message with download first
            final String text = activity.getString(R.string.message_offline_maps_download_first);
            settingsDownloadMap(activity, text);
        }

        return opened;
    }

    /**
     * Checks if world map is downloaded or not; if not; start downloading it
     * @param context e.g. the calling Activity
     */
    private static void checkDownloadWorldMap(final FragmentActivity context) {
        // Check if world map is downloaded or not; if not; start downloading it
        if (!net.ixteto.walktracker.common.OfflineMapUtils.checkDownloadedWorldMap(context)) {
            // Only a non-directory entry whose path equals exactly "world.map" is downloaded.
            final String worldMapPath = "world.map";
            Log.d(TAG, "checkDownloadWorldMap - World map not downloaded (yet).");

            // Download world map
            MapsDataSource.getInstance().retrieveMaps(context, "", false, maps -> maps.forEach(map -> {
                if (!map.isDirectory()) {
                    if (map.getPath().equals(worldMapPath)) {
                        Log.d(TAG, "checkDownloadWorldMap - Downloading world map: " + map);

                        DownloadOfflineMapManager dom = DownloadOfflineMapManager.getInstance();
                        dom.download(context, map, true);
                    }
                }
            }));
        } else {
            Log.d(TAG, "checkDownloadWorldMap - World map downloaded already.");
        }
    }

    /**
     * Continue to Settings screen to indicate to download map
     */
    private static void settingsDownloadMap(final FragmentActivity context, final String message) {
        Log.d(TAG,"settingsDownloadMap");

        if(context==null) {
            return;
        }

        // The dialog is posted to the UI thread, so callers on other threads can use this method.
        context.runOnUiThread(() -> Utils.showOkCancel(context,
                R.drawable.icon_information,
                context.getString(R.string.title_offline_maps),
                // Message
                message,
                // Continue to Settings screen to indicate to download map
                () -> context.startActivity(new Intent(context, SettingsActivity.class))));
    }

    /**
     * Continue to Settings screen to indicate to download map
     * @param context the calling Activity
     */
    public static void outOfMapBounds(final FragmentActivity context) {
        // Show settings message
        String message = context.getString(R.string.message_offline_map_outside_bounds);
        settingsDownloadMap(context, message);
    }
}
