/*
 * Callbacks for an offline map download: start, integer progress updates, and completion.
 */
package net.ixteto.walktracker.managers.download.listeners;

import net.ixteto.walktracker.domain.Map;

public interface DownloadOfflineMapListener {
    void onMapDownloadStart(Map map);
    void onMapDownloadProgress(Map map, int progress);
    void onMapDownloaded(Map map);
}
