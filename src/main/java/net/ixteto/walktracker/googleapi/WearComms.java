package net.ixteto.walktracker.googleapi;

import android.content.Context;
import android.location.Location;
import android.util.ArraySet;
import android.util.Log;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.ixteto.walktracker.common.GmsWearableUtils;
import net.ixteto.walktracker.common.GoogleApiConstants;
import net.ixteto.walktracker.managers.follow.domain.Hint;

/**
 * Singleton to communicate between mobile device and Wear device.
 */
public class WearComms implements DataClient.OnDataChangedListener {
	private final String 						TAG 								= "WearComms";

	/**
	 * Created lazily by getInstance; init must run before any fire method, because they all use
	 * dataClient.
	 */
	private static WearComms 					instance							= null;

	/**
	 * Null until init is called; fire methods pass it on without checking.
	 */
	private DataClient 							dataClient;

	/**
	 * A set, so adding the same listener twice registers it only once.
	 */
	private final Set<WearCommsListener> 		listeners 							= new ArraySet<>();

	/**
	 * Kept so a Wear request on /location/change/request can be answered by resending the latest
	 * location.
	 */
	private Location 							lastLocation						= null;
	/**
	 * Kept for replay on /follow/hint/request; resetLastFollowHint clears it so no old hint is
	 * resent.
	 */
	private Hint								lastHint							= null;

	/**
	 * Listener interface to follow incoming messages on Wear devices.
	 */
	public interface WearCommsListener{
		/**
		 * Called when a Wear device is requesting track statistics.
		 */
		public void onTrackStatsRequestReceived();

		/**
		 * Called when a Wear device is requesting to track transfer.
		 */
		public void onTrackTransferRequestReceived();

		public void onStartSyncMapsRequestReceived();

		public void onUpdateSyncMapsRequestReceived();

		/**
		 * Called when a Wear device is requesting to start a new track.
		 */
		public void onTrackStartRequestReceived();

		/**
		 * Called when a Wear device is requesting to stop the current track.
		 */
		public void onTrackStopRequestReceived();

		public void onAvailableMapsAtWearReceived(String deviceName, ArrayList<String> mapsNames);
	}

	/**
	 * Simple constructor.
	 */
	private WearComms() {
		// Intentionally left blank
	}

	/**
	 * Singleton factory
	 * @return Unique instance of WearComms
	 */
	public static WearComms getInstance() {
		if (instance==null) {
			instance = new WearComms();
		}

		return instance;
	}

	/**
	 * Initiate connection
	 * @param context
	 */
	public void init(final Context context) {
		// Initiate connection
		dataClient = Wearable.getDataClient(context);

		// Delete (stale) DataItems
		GmsWearableUtils.deleteDataItems(dataClient);
	}

	/**
	 * Add a listener to follow incoming messages.
	 * @param listener Implementation of WearCommsListener
	 * @return true (as specified by Collection.add(E))
	 */
	public boolean addListener(final WearCommsListener listener) {
		return listeners.add(listener);
	}

	/**
	 * Remove listener.
	 * @param listener Implementation of WearCommsListener
	 * @return true if this set contained the specified element
	 */
	public boolean removeListener(final WearCommsListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Fire a hint for the follow track feature.
	 * @param hint The hint to share with Wear devices
	 */
	public void fireFollowHint(final Hint hint) {
		// Stored before sending, so a later hint request replays exactly this hint.
		lastHint = hint;

		// Create DataRequest with given data
		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.create("/follow/hint");
		createPutDataMapRequest.getDataMap().putFloat("COMPASS_ANGLE", hint.getCompassAngle());
		createPutDataMapRequest.getDataMap().putFloat("COMPASS_NEEDLE_ANGLE", hint.getCompassNeedleAngle());
		createPutDataMapRequest.getDataMap().putString("MSG", hint.getDirectionMessage().getLongText());

		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	private void fireLastFollowHint() {
		if (lastHint!=null) fireFollowHint(lastHint);
	}

	public void resetLastFollowHint() {
		lastHint = null;
	}

	/**
	 * Send track statistics to Wear device(s).
	 * @param tracking
	 * @param duration
	 * @param avgSpeed
	 * @param distance
	 */
	public void fireTrackStats(final boolean tracking, final String duration, final String avgSpeed, final String distance) {
		// Create DataRequest with given data
		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.create("/track/stats/data");
		createPutDataMapRequest.getDataMap().putBoolean("TRACKING", tracking);
		createPutDataMapRequest.getDataMap().putString("DURATION", duration);
		createPutDataMapRequest.getDataMap().putString("AVGSPEED", avgSpeed);
		createPutDataMapRequest.getDataMap().putString("DISTANCE", distance);

		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	public void fireChangeFragment(final int fragmentId) {
		// Create DataRequest with given data
		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.create("/fragment/change");
		createPutDataMapRequest.getDataMap().putInt("FRAGMENTID", fragmentId);

		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	public void fireTrackNotPossible(String message) {
		// Create DataRequest with given data
		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.create("/track/notpossible");
		createPutDataMapRequest.getDataMap().putString("MSG", message);

		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	public void fireAskForAvailableMaps() {
		// Create DataRequest with given data
		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.create("/map/list/request");
		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	public void fireDeleteMap(final String mapname) {
		// Create DataRequest with given data
		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.create("/map/sync/delete");
		createPutDataMapRequest.getDataMap().putString("MAPNAME", mapname);

		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	public void fireSyncMapsDone() {
		// Create DataRequest with given data
		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.create("/map/sync/done");
		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	/**
	 * Send locations of track to Wear device(s).
	 * @param locations
	 */
	public void fireTransferTrack(final List<Location> locations) {
		// Create DataRequest with given data
		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.createWithAutoAppendedId("/track/transfer");
		// With null locations both arrays hold one 0f entry, so the receiver never gets empty
		// arrays.
		float[] latitude = new float[locations!=null ? locations.size() : 1];
		float[] longitude = new float[locations!=null ? locations.size() : 1];
		if (locations!=null)
			for(int i=0;i<locations.size();i++) {
				Location location = locations.get(i);
				// The float cast rounds coordinates: a latitude near 52° falls on steps of 2^-18 ≈
				// 0.0000038°, about 0.4 m.
				latitude[i] = (float) location.getLatitude();
				longitude[i] = (float) location.getLongitude();
			}

		createPutDataMapRequest.getDataMap().putFloatArray("LOCATIONLAT", latitude);
		createPutDataMapRequest.getDataMap().putFloatArray("LOCATIONLON", longitude);

		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	/**
	 * Send latest location to Wear device(s).
	 * @param location
	 */
	public void fireLocationChanged(final Location location) {
		// Stored before sending so fireLastLocation can replay it; location must not be null.
		lastLocation = location;

		PutDataMapRequest createPutDataMapRequest = PutDataMapRequest.create("/location/change");

		// Sent as doubles at full precision, unlike the float arrays in fireTransferTrack.
		createPutDataMapRequest.getDataMap().putDouble("LOCATIONLAT", location.getLatitude());
		createPutDataMapRequest.getDataMap().putDouble("LOCATIONLON", location.getLongitude());

		GmsWearableUtils.putDataItemToDataClient(dataClient, createPutDataMapRequest, GoogleApiConstants.Destination.WEAR);
	}

	private void fireLastLocation() {
		if (lastLocation!=null) fireLocationChanged(lastLocation);
	}

	@Override
	public void onDataChanged(final DataEventBuffer dataEventBuffer) {
		// Only changed items are acted on; deletions, including the ones made below, are ignored.
		dataEventBuffer.forEach(dataEvent -> {
			if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
				final DataItem dataItem = dataEvent.getDataItem();

				// Filter and act upon incoming messages

				// dataMap only contains data from last message.
				// In order to exchange data, a dataItem might be used.
				DataMap dataMap = DataMapItem.fromDataItem(dataItem).getDataMap();

				GoogleApiConstants.Destination destination = GmsWearableUtils.retrieveDestinationFromDataMap(dataMap);
				// Items without a destination count as meant for this device, while items tagged
				// WEAR, such as those sent from this class, are skipped.
				if (destination==null || GoogleApiConstants.Destination.MOBILE.equals(destination)) {

					final String path = dataItem.getUri().getPath();
					Log.d(TAG, "onDataChanged - Path: " + path);

					if (path != null) {
						// Prefix matching lets paths carry extra segments, and only the first
						// matching branch runs, so keep new prefixes from overlapping.
						if (path.startsWith("/track/stats/request")) {
							listeners.forEach(listener -> listener.onTrackStatsRequestReceived());
						} else if (path.startsWith("/location/change/request")) {
							// Answers by resending the stored location; nothing is sent if none is
							// known yet.
							fireLastLocation();
						} else if (path.startsWith("/follow/hint/request")) {
							fireLastFollowHint();
						} else if (path.startsWith("/track/start")) {
							listeners.forEach(listener -> listener.onTrackStartRequestReceived());
						} else if (path.startsWith("/track/transfer/request")) {
							listeners.forEach(listener -> listener.onTrackTransferRequestReceived());
						} else if (path.startsWith("/track/stop")) {
							listeners.forEach(listener -> listener.onTrackStopRequestReceived());
						} else if (path.startsWith("/map/sync/start")) {
							listeners.forEach(listener -> listener.onStartSyncMapsRequestReceived());
						} else if (path.startsWith("/map/sync/update")) {
							listeners.forEach(listener -> listener.onUpdateSyncMapsRequestReceived());
						} else if (path.startsWith("/map/list/available")) {
							// Both values are passed on as read, so either may be null when the
							// key is missing.
							listeners.forEach(listener -> listener.onAvailableMapsAtWearReceived(dataMap.getString("DEVICENAME"), dataMap.getStringArrayList("MAPNAMES")));
						}
					}
					// Handled items are removed from the data layer, so the same request path
					// counts as a new change when sent again.
					GmsWearableUtils.deleteDataItem(dataClient, dataItem);
				}
			} else if (dataEvent.getType() == DataEvent.TYPE_DELETED) {
				// Do nothing
			}
		});

		// The buffer has to be released after iteration to free the resources it holds.
		dataEventBuffer.release();
	}
}
