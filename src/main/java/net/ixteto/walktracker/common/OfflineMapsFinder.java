/*
 * Collects content URIs for every non-temporary file under the downloaded-maps directory in app
 * storage. It walks subdirectories depth-first and deletes any directory left empty. findMaps
 * builds the FileProvider authority from the package name plus a suffix resource. A Filewalker
 * then fills the result list in place.
 */
package net.ixteto.walktracker.common;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recursively scan all subdirs for files.
 */
public final class OfflineMapsFinder {
    private static final String TAG = "OfflineMapsFinder";
    private final Context context;

    public OfflineMapsFinder(Context context) {
        this.context = context;
    }

    public List<Uri> findMaps() {
        List<Uri> result = new ArrayList<>();

        // This authority must match a declared FileProvider, or getUriForFile throws
        // IllegalArgumentException.
        String providerName = context.getApplicationContext().getPackageName() + context.getString(R.string.dot_provider);

        File filesDir = new File(context.getFilesDir(), context.getString(R.string.dir_downloaded_maps));
        // A missing directory yields an empty list, since listFiles returns null for it.
        new Filewalker(context, providerName, result).walk(filesDir);

        return result;
    }

    private static class Filewalker {
        final String tag = "Filewalker - ";
        private final Context context;
        private final String providerName;
        private final List<Uri> mapLocations;

        public Filewalker(Context context, String providerName, List<Uri> mapLocations) {
            this.context = context;
            this.providerName = providerName;
            this.mapLocations = mapLocations;
        }

        public void walk(File root) {
            Log.d(TAG, tag + "walk: " + root.getAbsoluteFile());
            File[] list = root.listFiles();

            // listFiles gives null when root is not a directory or cannot be read.
            if (list == null) return;

            for (File f : list) {
                if (f.isDirectory()) {
                    Log.d(TAG, tag + "DIR: " + f.getAbsoluteFile());
                    // Walked first, so a directory that only held empty directories is empty
                    // now and is deleted too. walk() stops at its own null check.
                    walk(f);
                    File[] files = f.listFiles();
                    if (files != null && files.length == 0) {
                        Log.d(TAG, tag + "DELETING empty dir: " + f.getAbsoluteFile());
                        // The result of delete is not checked. A directory that cannot be removed
                        // is simply left in place.
                        f.delete();
                    }
                } else {
                    Log.d(TAG, tag + "FILE: " + f.getAbsoluteFile());
                    // Any file name qualifies, not only map files. For example, "alps.map_tmp" is
                    // skipped and "alps.map" is added.
                    if (!f.getName().endsWith(MapsforgeUtils.TMP_POSTFIX)) {
                        Log.d(TAG, tag + "Adding file: " + f.getAbsoluteFile());
                        mapLocations.add(FileProvider.getUriForFile(context, providerName, f.getAbsoluteFile()));
                    } else {
                        Log.d(TAG, tag + "Skipping temporary file: " + f.getAbsoluteFile());
                    }
                }
            }
        }
    }
}
