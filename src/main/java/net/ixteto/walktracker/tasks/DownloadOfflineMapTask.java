/*
 * Downloads one offline map file into a sibling temporary file and replaces the local copy with it
 * only when the download succeeded, so a failed download leaves the previous map file in place.
 * Start, progress and completion are reported to each non-null listener. In stealth mode the
 * download runs without any listener calls.
 */
package net.ixteto.walktracker.tasks;

import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import net.ixteto.BinaryFileDownloader;
import net.ixteto.walktracker.domain.Map;
import net.ixteto.walktracker.managers.download.listeners.DownloadOfflineMapListener;

public class DownloadOfflineMapTask implements Callable<Boolean>, BinaryFileDownloader.ProgressCallback {
    private static final String TAG = "DownloadOfflineMapTask";

    private final List<DownloadOfflineMapListener> listeners;
    private final boolean stealth;
    private final Map map;
    private final BinaryFileDownloader binaryFileDownloader;

    public DownloadOfflineMapTask(List<DownloadOfflineMapListener> aListeners, Map aMap, boolean aStealth) {
        listeners = aListeners;
        map = aMap;
        stealth = aStealth;

        binaryFileDownloader = new BinaryFileDownloader();
    }

    @Override
    public Boolean call() {
        Log.i(TAG, "Downloading map: " + map);

        fireOnMapDownloadStart();

        File fLocal = map.getLocalFile();
        // The temporary name appends _tmp to the full local path, so maps/region.map becomes
        // maps/region.map_tmp in the same directory and the final rename stays within that
        // directory.
        File fTemp = new File(fLocal + "_tmp");
        String url = map.getUrl();

        // Remove a temporary file left over from an earlier, unfinished download
        if (fTemp.exists()) {
            boolean result = fTemp.delete();
            if (result) {
                Log.i(TAG, "Temporary file existed already. Deleted: " + fTemp);
            }
        }

        // Ensure the directory structure exists
        if ((fLocal.getParentFile() != null) && (fLocal.getParentFile().mkdirs())) {
            Log.i(TAG, "Created directories structure for: " + fLocal);
        }

        // Download the file
        boolean success = binaryFileDownloader.download(url, fTemp, this);

        if (success) {
            // As all was downloaded succesfully, overwrite the older version (if present)
            if (fLocal.exists()) {
                boolean result = fLocal.delete();
                if (result) {
                    Log.i(TAG, "Local file existed already. Deleted: " + fLocal);
                }
            }

            // If the rename fails, the downloaded time is left unchanged and no completion event
            // fires, although call still returns true.
            if (fTemp.renameTo(fLocal)) {
                map.setDownloadedTime(new Date(fLocal.lastModified()));
                fireOnMapDownloaded();
            }
        }

        // Always true; whether the download succeeded is visible only through whether
        // onMapDownloaded fired.
        return true;
    }

    /**
     * Call onMapDownloadStart for all listeners
     */
    private void fireOnMapDownloadStart() {
        if (!stealth && listeners != null) {
            listeners.forEach(listener -> {
                if (listener != null) {
                    listener.onMapDownloadStart(map);
                }
            });
        }
    }

    /**
     * Call onMapDownloaded for all listeners
     */
    private void fireOnMapDownloaded() {
        if (!stealth && listeners != null) {
            listeners.forEach(listener -> {
                if (listener != null) {
                    listener.onMapDownloaded(map);
                }
            });
        }
    }

    @Override
    public void onProgress(int progress) {
        if (!stealth && listeners != null) {
            listeners.forEach(listener -> {
                if (listener != null) {
                    listener.onMapDownloadProgress(map, progress);
                }
            });
        }
    }
}
