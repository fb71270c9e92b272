/*
 * Lazily created singleton that starts fetching the offline maps list. retrieveMaps reads two list
 * URLs from string resources and runs a RetrieveOfflineMapsListTask with them, the listener, the
 * directory and the update flag.
 */
package net.ixteto.walktracker.db;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Arrays;
import java.util.List;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.tasks.RetrieveOfflineMapsListTask;

public class MapsDataSource {
  private static final String TAG = "MapsDataSource";

  private static MapsDataSource instance;

  // Private constructor to prevent instantiation
  private MapsDataSource() {
    // Empty
  }

  public static synchronized MapsDataSource getInstance() {
    if (instance==null) {
      instance = new MapsDataSource();
    }
    return instance;
  }

  public void retrieveMaps(final Context context, final String destinationDir, final boolean update, final RetrieveOfflineMapsListTask.RetrieveOfflineMapsListListener listener) {
    final List<String> URLS = Arrays.asList(
        context.getString(R.string.url_offline_maps_1),
        context.getString(R.string.url_offline_maps_2));
    // The thread pool lets this task run alongside other AsyncTasks instead of queuing behind them
    // on the serial executor.
    new RetrieveOfflineMapsListTask(context,listener,URLS,destinationDir,update).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
}
