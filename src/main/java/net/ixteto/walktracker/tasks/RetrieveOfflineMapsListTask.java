package net.ixteto.walktracker.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixteto.directoryreader.DirectoryListingReader;
import net.ixteto.directoryreader.LocalDirectoryListingReader;
import net.ixteto.directoryreader.RemoteDirectoryListingReader;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.common.R;
import net.ixteto.walktracker.domain.Map;

/**
 * Task that retrieves an overview of maps that are available for offline usage.
 * Additionally cleans up partially downloaded maps.
 */
public class RetrieveOfflineMapsListTask extends AsyncTask<Void, Void, Boolean> {

    public interface RetrieveOfflineMapsListListener {
        void onMapsReceived(List<Map> mapsReceived);
    }

    // Log tag to easily find statements made by this class
    private static final String TAG = "RetrieveOfflineMapsListTask";

    /**
     * Age a "_tmp" file must exceed before it is deleted: 1000 * 60 * 60 = 3,600,000 ms. Younger
     * temporary files are left in place.
     */
    private static final long DELETE_TEMP_MAPS_INTERVAL_IN_MS = 1000 * 60 * 60; // 1 hour

    private final RetrieveOfflineMapsListListener listener;

    private final Context context;
    private final List<String> sources;
    private final String path;
    private final boolean localFileListing;

    private final List<Map> maps = new ArrayList<>();

    private static final String EXT_MAP = ".map";

    public RetrieveOfflineMapsListTask(final Context context,
                                       final RetrieveOfflineMapsListListener listener,
                                       final List<String> sources,
                                       final String path,
                                       final boolean localFileListing) {
        // Only the application context is kept, so the task holds no reference to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.sources = sources;
        this.path = path;
        this.localFileListing = localFileListing;
    }

    /**
     * Returns s unchanged when either argument is null or s lacks the suffix, e.g.
     * "walking-routes.map" with ".map" gives "walking-routes".
     */
    private static String removeSuffix(final String s, final String suffix) {
        if (s != null && suffix != null && s.endsWith(suffix)) {
            return s.substring(0, s.length() - suffix.length());
        }
        return s;
    }

    // Capitalizes the first character and every character that follows a hyphen
    private static String capitalize(final String line){
        StringBuilder cap = new StringBuilder();
        boolean capitalize = true;

        for (int i=0 ; i<line.length() ; ++i) {
            String s = line.substring(i,i+1);

            if (capitalize) {
                s = s.toUpperCase();
            }

            // The flag holds only for the character right after a hyphen, so "a-b-c" becomes
            // "A-B-C" and "ab" becomes "Ab"; an empty line gives "".
            capitalize = "-".equals(s);

            cap.append(s);
        }
        return cap.toString();
    }

    // Delete temporary downloaded maps if they were last modified more than an hour ago
    private void deleteTemporaryMapFile(final File tmpMapFile) {
        final Date current = new Date();

        // lastModified() is 0 for a missing file, so its age always exceeds the interval; delete()
        // then returns false and nothing is logged.
        if ((current.getTime() - tmpMapFile.lastModified()) > DELETE_TEMP_MAPS_INTERVAL_IN_MS) {
            if (tmpMapFile.delete()) {
                // Log to Log Cat for debugging
                Log.i(TAG, "Deleted temporary file: " + tmpMapFile.getName());

                Analytics.logEvent(context,
                        "MapsOffline",
                        "Deleted temporary file",
                        tmpMapFile.getName());
            }
        }
    }

    // If needed clean up localPath folder of a map that is not completely downloaded
    // And return if the folder can be added to the collection of maps
    private boolean inspectCleanupDirectory(final Path localPath) {
        // A directory counts as a map only if it holds at least one entry not ending in "_tmp"; an
        // empty or unreadable directory gives false.
        boolean addMap = false;

        try (DirectoryStream<Path> dir = Files.newDirectoryStream(localPath)) {
            for (final Path file : dir) {
                if (file.getFileName().toString().endsWith("_tmp")) {
                    deleteTemporaryMapFile(file.toFile());
                } else {
                    addMap = true;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "inspectDirectory - ", e);
        }

        return addMap;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        Log.i(TAG, "Retrieving items for path: " + path);

        // Path where available maps are downloaded locally
        final File localPath = new File(context.getFilesDir(),
                context.getString(R.string.dir_downloaded_maps));

        // Without a network connection the local download folder is listed instead of the remote
        // sources.
        final boolean fileListing = localFileListing || !Utils.haveNetworkConnection(context, false);

        final DirectoryListingReader directoryListingReader = fileListing ?
                new LocalDirectoryListingReader(localPath) :
                new RemoteDirectoryListingReader(sources);

        // There is a Map entry for each valid Entry
        directoryListingReader.readDirectory(path).forEach(e -> {
            boolean addMap = true;

            if (e.isDirectory() || e.getName().endsWith(EXT_MAP)) {
                // Create a Map and add it to the collection of maps

                final String suffix = e.isDirectory() ? "/" : EXT_MAP;

                // e.g. walking-routes -> Walking-routes
                final String mapName = capitalize(removeSuffix(e.getName(), suffix));

                // Local location of this entry under localPath/path/name; a local date is set only
                // for a non-empty regular file.
                final File metaLocalPath = new File(localPath, path + File.separator + e.getName());
                final Date localLastModificationDate = (!metaLocalPath.isDirectory() &&
                        metaLocalPath.length() > 0) ?
                        new Date(metaLocalPath.lastModified()) :
                        null;

                final Map map = new Map(
                        e.isDirectory(),
                        mapName,
                        e.getBaseUrl(),
                        e.getPath(),
                        e.getLastModified(),
                        e.getSize(),
                        metaLocalPath,
                        localLastModificationDate);

                // Only local directory entries are inspected; an entry without modification date
                // is kept without running the cleanup.
                if (e.isDirectory() && fileListing) {
                    addMap = e.getLastModified() == null || inspectCleanupDirectory(metaLocalPath.toPath());
                }

                if (addMap) {
                    maps.add(map);
                }

            } else if (e.getName().endsWith("_tmp")) {
                // Clean up local temporary map file
                deleteTemporaryMapFile(new File(localPath, path + File.separator + e.getName()));
            }
       });

        // Always true; onPostExecute does not read the result.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // Runs on the UI thread; the listener gets this task's own list, which may be empty.
        if (listener != null) {
            listener.onMapsReceived(maps);
        }
    }
}
