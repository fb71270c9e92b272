/*
 * Lists maps from the maps data source, lets the user browse directories, download, refresh or
 * delete maps, and hands a downloaded map to a registered listener. In onResume the 'All maps'
 * toggle is set from network availability, the fragment registers with the shared download
 * manager, and updateMaps starts a listing whose result comes back through onMapsReceived into a
 * MapsAdapter. A tap opens a directory, starts a download or selects an already downloaded map.
 * Download callbacks drive the message text and progress bar on the UI thread, and a finished
 * download selects the map and reloads the list. The download listener is added in onResume and
 * removed in onPause, so callbacks reach this fragment only while it is resumed.
 */
package net.ixteto.walktracker.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Set;

import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.adapters.MapsAdapter;
import net.ixteto.walktracker.db.MapsDataSource;
import net.ixteto.walktracker.domain.Map;
import net.ixteto.walktracker.managers.download.DownloadOfflineMapManager;
import net.ixteto.walktracker.managers.download.listeners.DownloadOfflineMapListener;
import net.ixteto.walktracker.tasks.RetrieveOfflineMapsListTask;

public class SelectMapFragment extends Fragment implements RetrieveOfflineMapsListTask.RetrieveOfflineMapsListListener, DownloadOfflineMapListener {
    private static final String TAG = "SelectMapFragment";
    /** Long press options when all maps are listed ('All maps' button checked). */
    private static final CharSequence[] ONLINE_LONG_PRESS_OPTIONS = {"Delete", "Refresh / Download again"};
    /** Long press options when only the local maps are listed. */
    private static final CharSequence[] OFFLINE_LONG_PRESS_OPTIONS = {"Delete"};

    /**
     * 10 * 1000 ms is ten seconds, used only as the auto-dismiss delay of the "already
     * downloading" warning in downloadMap.
     */
    private static final Long ALERT_AUTO_DISMISS_DELAY = 10 * 1000L;

    /**
     * Shared singleton; downloadMap uses it to start downloads, and it calls back into this
     * fragment through DownloadOfflineMapListener.
     */
    private final DownloadOfflineMapManager downloadOfflineMapManager = DownloadOfflineMapManager.getInstance();

    //TODO Impact of allowing parallel downloads? (Consumes (a lot) of storage, download may fail when performed in parallel?)
    private boolean allowParallelDownloads = true;

    /**
     * Listener for {@link SelectMapFragment}.
     */
    public interface MapSelectedListener {
        /** Called when a map is selected. */
        void onMapSelected(Map map);
    }

    // Containers
    private LinearLayout mapsPresentationLinearLayout;
    /**
     * Taken from the inflated layout, then placed into mapsPresentationLinearLayout by onShowList.
     */
    private ListView selectMapsListView;

    // Widgets
    private ToggleButton buttonAllMaps;
    private TextView messageTextView;
    private TextView storageStatusTextView;
    private ProgressBar progressBar;

    // Data Sources
    private MapsDataSource dataSource;

    // Advertisement
    private AdView adView;

    // Listeners
    private MapSelectedListener mapSelectedListener;

    /**
     * Only finds the views and wires the click handlers; the toggle state and the list contents
     * are set later in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve the maps DB
        dataSource = MapsDataSource.getInstance();
        
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_map, container, false);

        mapsPresentationLinearLayout = view.findViewById(R.id.mapsPresentationLinearLayout);
        messageTextView = view.findViewById(R.id.messageTextView);
        storageStatusTextView = view.findViewById(R.id.storageStatusTextView);

        progressBar = view.findViewById(R.id.progressBar);
        selectMapsListView = view.findViewById(R.id.selectMapsListView);

        buttonAllMaps = view.findViewById(R.id.buttonAllMaps);
        // retrieveMaps reads the toggle state, so toggling reloads from the initial folder with
        // the other listing mode.
        buttonAllMaps.setOnClickListener(v -> updateMaps());

        // Must run after selectMapsListView is found, because it clears the container and adds
        // that list view as its content.
        onShowList();

        selectMapsListView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (parent == null) {
                return;
            }

            Object item = parent.getItemAtPosition(position);
            if (item instanceof Map) {
                Map map = (Map) item;
                // Opening a directory lists its path in place; the list goes back to the initial
                // folder only through updateMaps (toggle, resume, delete or finished download).
                if (map.isDirectory()) {
                    retrieveMaps(map.getPath());
                    return;
                }
                // A map that is not downloaded starts a download; a downloaded map shows an
                // information alert and is passed to the listener at once, without downloading
                // again.
                if (!map.isDownloaded()) {
                    downloadMap(map);
                } else {
                    Utils.showAlert(getActivity(), getString(R.string.title_offline_maps), String.format(getString(R.string.message_downloaded_map_already), map.getName()), R.drawable.icon_information);
                    // Pick map without downloading again
                    selectMap(map);
                }
            }
        });

        // Long press -> delete or download
        selectMapsListView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            // Returning true in every path marks the long press as consumed.
            if (parent == null) return true;
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Map) {
                Map map = (Map) item;
                // Only downloaded non-directory entries get the maintenance dialog; any other
                // entry consumes the press and does nothing.
                if (!map.isDirectory()) {
                    // The 'Refresh / Download again' option is offered only when all maps are
                    // listed; with the local-only options, the only index the dialog can pass is
                    // 0.
                    boolean onlineMaps = buttonAllMaps.isChecked();

                    if (map.isDownloaded()) {
                        new AlertDialog.Builder(itemView.getContext())
                                .setIcon(R.drawable.ic_map)
                                .setTitle(requireContext().getString(R.string.title_offline_map_maintenance))
                                .setSingleChoiceItems(onlineMaps ? ONLINE_LONG_PRESS_OPTIONS : OFFLINE_LONG_PRESS_OPTIONS, -1, (dialog, which) -> {
                                    Log.i(TAG, "WHICH: " + which);
                                    // Index 0 is 'Delete' in both option arrays and index 1 is
                                    // 'Refresh / Download again', so both branches ask for
                                    // confirmation first.
                                    switch (which) {
                                        case 0:
                                            deleteWithConfirm(map);
                                            break;
                                        case 1:
                                            downloadWithConfirm(map);
                                            break;
                                    }

                                    // Closes the choice dialog after any pick; the confirmation
                                    // dialog is shown on its own.
                                    dialog.dismiss();
                                }).setNegativeButton("Cancel", null)
                                .show();
                    }
                }
            }

            return true;
        });

        return view;
    }

    /**
     * On confirmation goes through downloadMap, so a refresh gets the same parallel-download check
     * and alerts as a first download.
     */
    private void downloadWithConfirm(Map map) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.popup_are_you_sure_title))
                .setPositiveButton(getString(R.string.popup_are_you_sure_yes), (dialog, which) -> downloadMap(map))
                .setNegativeButton(getString(R.string.popup_are_you_sure_no), null)
                .show();
    }

    private void deleteWithConfirm(Map map) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.popup_are_you_sure_title))
                .setPositiveButton(getString(R.string.popup_are_you_sure_yes), (dialog, which) -> {
                    // Only when the local file is actually deleted is the downloaded time cleared
                    // and the list reloaded; a failed delete changes nothing and shows nothing.
                    if (map.getLocalFile().delete()) {
                        map.setDownloadedTime(null);
                        updateMaps();
                    }
                })
                .setNegativeButton(getString(R.string.popup_are_you_sure_no), null)
                .show();

    }

    @Override
    public void onResume() {
        super.onResume();
        
        // This screen adds no entries to the options menu.
        setHasOptionsMenu(false);

        // Load ad
        if (isAdded()) {
            // Kept so onDestroyView can destroy it.
            adView = Utils.loadAd(getActivity(), getString(R.string.adUnitId_WalkTracker_SelectMapFragment));
        }

        // Without a network the toggle is forced off and disabled, so only local maps can be
        // listed; with a network it is switched back on at every resume, replacing the user's last
        // choice.
        boolean haveNetworkConnection = Utils.haveNetworkConnection(getContext(), false);
        buttonAllMaps.setChecked(haveNetworkConnection);
        buttonAllMaps.setEnabled(haveNetworkConnection);
        progressBar.setVisibility(View.INVISIBLE);

        // Registered before updateMaps and removed again in onPause, so progress callbacks are not
        // delivered while the fragment is paused.
        downloadOfflineMapManager.addListener(this);
        
        // Restore data
        updateMaps();
    }

    @Override
    public void onPause() {
        super.onPause();
        downloadOfflineMapManager.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        // Destroy any resources (AdView)
        super.onDestroyView();
        
        // Releases the ad view loaded in onResume and drops the reference.
        if (adView!=null) {
            adView.destroy();
            adView = null;
        }
    }

    private void downloadMap(Map map) {
        DownloadOfflineMapManager downloadOfflineMapManager = DownloadOfflineMapManager.getInstance();
        Set<Map> mapsInProgress = downloadOfflineMapManager.getDownloadsInProgress();
        // Only when parallel downloads are disallowed and a download is already running is the
        // request refused; the alert names the first map of the in-progress set.
        if (!allowParallelDownloads && !mapsInProgress.isEmpty()) {
            // Make sure that only one download at a time is performed
            Map inProgress = (Map)mapsInProgress.toArray()[0];
            Utils.showAlert(getActivity(), requireContext().getString(R.string.title_offline_maps), String.format(requireContext().getString(R.string.message_downloading_map_already), inProgress.getName()), R.drawable.warning_icon, ALERT_AUTO_DISMISS_DELAY);
            return;
        }

        // Resets the bar for the new download; it stays hidden until the first
        // onMapDownloadProgress call makes it visible.
        progressBar.setProgress(0);
        Utils.showAlert(getActivity(), requireContext().getString(R.string.title_offline_maps), String.format(requireContext().getString(R.string.message_downloading_map), map.getName()), R.drawable.icon_information);

        downloadOfflineMapManager.download(getActivity(), map, false);
    }

    private void selectMap(Map selectedMap) {
        // A null or not yet downloaded map is logged and ignored, so the listener only ever
        // receives downloaded maps.
        if (selectedMap == null || !selectedMap.isDownloaded()) {
            Log.e(TAG, "Selected an invalid/not downloaded map: " + selectedMap);
            return;
        }

        if (mapSelectedListener != null) {
            mapSelectedListener.onMapSelected(selectedMap);
        }
    }

    /**
     * Holds a single listener; a later call replaces it, and with null, selections are only
     * checked and dropped.
     */
    public void setMapSelectedListener(MapSelectedListener listener) {
        mapSelectedListener = listener;
    }

    private void onShowList() {
        // Clearing first leaves the list view as the only content of the container.
        mapsPresentationLinearLayout.removeAllViews();
        mapsPresentationLinearLayout.addView(selectMapsListView);

        Analytics.logEvent(getActivity(), "MapsOffline", "MapsPresentation", "list");
    }
    
    /**
     * Clears the adapter first so the old entries vanish while the new listing is fetched; it does
     * nothing while the fragment is not added.
     */
    public void updateMaps() {
        if (isAdded()) {
            selectMapsListView.setAdapter(null);

            // Initial folder
            String folder = "";
            retrieveMaps(folder);
        }
    }

    private void retrieveMaps(String folder) {
        if (isAdded()) {
            // List only the local maps unless 'All maps' is checked
            boolean localFileListing = !buttonAllMaps.isChecked();
            Log.d(TAG, "retrieveMaps - path: " + folder + " localFileListing: " + localFileListing);
            // The fragment is passed as the callback, so the result arrives in onMapsReceived.
            dataSource.retrieveMaps(requireContext(), folder, localFileListing, this);
        }
    }

    @Override
    public void onMapsReceived(List<Map> mapList) {
        // The listing may finish after the fragment is detached; both guards then drop the result
        // without touching views.
        if (!isAdded()) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        // A null or empty list only changes the message and logs an event; the adapter is not
        // replaced.
        if (mapList != null && !mapList.isEmpty()) {
            selectMapsListView.setAdapter(new MapsAdapter(context, 0, mapList));
            messageTextView.setText(context.getString(R.string.message_select_your_map));
        } else {
            messageTextView.setText(context.getString(R.string.message_no_maps));
            Analytics.logEvent(context, "MapsOffline", "No maps", "");
        }
    }

    @Override
    public void onMapDownloadStart(Map map) {
        // Ignore, as it is handled/shown in onMapDownloadProgress
    }

    /**
     * Views are only changed through runOnUiThread, and nothing is done once the fragment is
     * detached or has no activity or context.
     */
    @Override
    public void onMapDownloadProgress(Map map, int progressPercentage) {
        if (!isAdded()) {
            return;
        }
        // Corner cases, where 'this' is not connected to anything..
        FragmentActivity activity = getActivity();
        Context context = getContext();

        if (activity != null && context != null) {
            activity.runOnUiThread(() -> {
                messageTextView.setText(String.format(context.getString(R.string.message_downloading_map), map.getName()));
                progressBar.setVisibility(View.VISIBLE);
                // The percentage from the manager is set directly, e.g. a callback with 42 sets
                // the bar to 42.
                progressBar.setProgress(progressPercentage);
            });
        }
    }

    /**
     * The UI update is guarded by isAdded, but selectMap and the posted reload run either way;
     * updateMaps checks isAdded itself when the post runs.
     */
    @Override
    public void onMapDownloaded(Map map) {
        if (isAdded()) {
            // Corner cases, where 'this' is not connected to anything..
            FragmentActivity activity = getActivity();
            Context context = getContext();

            if (activity != null && context != null) {
                activity.runOnUiThread(() -> {
                    messageTextView.setText(String.format(context.getString(R.string.message_downloaded_map), map.getName()));
                    progressBar.setVisibility(View.INVISIBLE);
                });
            }
        }

        selectMap(map);
        // Posting to the main looper runs the reload, which touches views, on the UI thread.
        new Handler(Looper.getMainLooper()).post(this::updateMaps);
    }
}
