/*
 * Starts offline map downloads on a background task runner and tracks which maps are being
 * downloaded. The manager registers itself as the first listener, and that same listener list goes
 * to each DownloadOfflineMapTask, so start and finish callbacks sent through it also update
 * downloadsInProgress. A download needs a network connection; without one an alert is shown and
 * nothing starts. A partial wake lock is acquired before each task and released in the task's
 * completion callback.
 */
package net.ixteto.walktracker.managers.download;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.common.TaskRunner;
import net.ixteto.walktracker.domain.Map;
import net.ixteto.walktracker.managers.download.listeners.DownloadOfflineMapListener;
import net.ixteto.walktracker.tasks.DownloadOfflineMapTask;

/**
 * Singleton
 */
public class DownloadOfflineMapManager implements DownloadOfflineMapListener {

	private final String TAG = DownloadOfflineMapManager.class.getSimpleName();
	private static DownloadOfflineMapManager instance;
    private final List<DownloadOfflineMapListener> listeners;
    private final TaskRunner taskRunner;
    private final Set<Map> downloadsInProgress;
    
    private PowerManager.WakeLock wakelock; // To keep the device awake when downloading offline maps

	private DownloadOfflineMapManager() {
        // Each task receives this very list object, so copy-on-write lets listeners be added or
        // removed while a running task iterates it.
        this.listeners = new CopyOnWriteArrayList<>();
        this.taskRunner = new TaskRunner();
        this.downloadsInProgress = new CopyOnWriteArraySet<>();

        this.listeners.add(this); // Keep track who is downloading what
	}

	public static DownloadOfflineMapManager getInstance() {
		if (DownloadOfflineMapManager.instance == null) {
			DownloadOfflineMapManager.instance = new DownloadOfflineMapManager();
		}

		return DownloadOfflineMapManager.instance;
	}
	
	public void addListener(DownloadOfflineMapListener downloadOfflineMapListener) {
        // Duplicates are ignored so a listener gets each event once.
        if (!this.listeners.contains(downloadOfflineMapListener)) {
            this.listeners.add(downloadOfflineMapListener);
        }
	}
	
	public boolean removeListener(DownloadOfflineMapListener downloadOfflineMapListener) {
		return this.listeners.remove(downloadOfflineMapListener);
	}
	
	public void download(
            FragmentActivity activity,
            Map map,
            boolean stealth
    ) {
		if (Utils.haveNetworkConnection(activity, false)) {
            acquireWakeLock(activity);

            this.taskRunner.executeAsync(new DownloadOfflineMapTask(
                    this.listeners,
                    map,
                    stealth
            ), result -> releaseWakeLock());
		} else {
            Utils.showAlert(
                    activity,
                    activity.getString(R.string.title_offline),
                    activity.getString(R.string.message_offline_cant_download_map),
                    R.drawable.warning_icon
            );
		}
	}

	private void acquireWakeLock(Context ctx) {
		if (wakelock == null) {
			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

			wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ctx.getText(R.string.app_name) + ":" + TAG);
			// Reference counted: each download acquires and releases it once, so the lock is
			// freed when the last running download ends.
			wakelock.setReferenceCounted(true);
		}

		// Each acquire carries its own timeout of 7,200,000 ms, so a download that never completes
		// cannot hold the device awake indefinitely.
		wakelock.acquire(120 * 60 * 1000L /*120 minutes*/);
		Log.i(TAG, "Acquired wake lock.");
	}

	private void releaseWakeLock() {
		// The isHeld check skips release once timeouts have already freed the lock, since
		// releasing an unheld reference-counted lock throws.
		if (wakelock != null && wakelock.isHeld()) {
			wakelock.release();
			Log.i(TAG, "Released wake lock.");
		};
	}
	
	/**
	 * Returns the live set, not a copy, so callers see later starts and finishes.
	 */
	public Set<Map> getDownloadsInProgress() {
		return downloadsInProgress;
	}

    @Override
    public void onMapDownloadStart(Map map) {
        this.downloadsInProgress.add(map);
    }

    @Override
    public void onMapDownloaded(Map map) {
        this.downloadsInProgress.remove(map);
    }

	@Override
	public void onMapDownloadProgress(Map map, int progress) {
		// Nothing for now
	}
}
