package net.ixteto.walktracker.common;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;

import java.util.Date;

/**
 * Utility methods for Google Mobile Services variant of wearable API.
 */
public final class GmsWearableUtils {
    private static final String TAG = "GmsWearableUtils - ";

    private GmsWearableUtils() {
    }

    /**
     * Convert DataMap to Destination enum.
     *
     * @param dataMap DataMap which has to contain GoogleApiConstants.KEY_DESTINATION.
     * @return The destination or null if destination in DataMap is missing.
     */
    public static GoogleApiConstants.Destination retrieveDestinationFromDataMap(DataMap dataMap) {
        if (dataMap != null) {
            String destination = dataMap.getString(GoogleApiConstants.KEY_DESTINATION);
            if (destination != null && !destination.isEmpty()) {
                // valueOf throws IllegalArgumentException for any name other than MOBILE or WEAR.
                // Only a null or empty value gives null.
                return GoogleApiConstants.Destination.valueOf(destination);
            }
        }
        return null;
    }

    /**
     * Put data items to the DataClient.
     *
     * @param dataClient DataClient.
     * @param putDataMapRequest Request to send.
     * @param destination Destination.
     */
    public static void putDataItemToDataClient(DataClient dataClient, PutDataMapRequest putDataMapRequest, GoogleApiConstants.Destination destination) {
        if (dataClient != null) {
            // Stamps the current time on every request. The Data Layer notifies listeners only
            // when an item changes, so the fresh value makes repeated sends of equal data arrive
            // again.
            putDataMapRequest.getDataMap().putLong(GoogleApiConstants.KEY_TIME, new Date().getTime());

            // Without a destination the key is left out, and reading it back with
            // retrieveDestinationFromDataMap gives null.
            if (destination != null) {
                //Add destination to datamap
                putDataMapRequest.getDataMap().putString(GoogleApiConstants.KEY_DESTINATION, destination.name());
            }

            // Sending is asynchronous. The outcome is only logged, and the caller is never told
            // whether it succeeded.
            dataClient.putDataItem(putDataMapRequest.asPutDataRequest())

                    .addOnSuccessListener(item -> Log.d(GmsWearableUtils.TAG, "Data item sent: " + item))
                    .addOnFailureListener(e -> Log.e(GmsWearableUtils.TAG, "Failed to send data item", e));
        } else {
            Log.e(GmsWearableUtils.TAG, "putDataItemToDataClient - Please init DataClient, before using it.");
        }
    }

    /**
     * Delete all data items from the Data Layer.
     *
     * @param dataClient DataClient.
     */
    public static void deleteDataItems(DataClient dataClient) {
        // With a null client nothing happens and nothing is logged.
        if (dataClient != null) {
            dataClient
                    .getDataItems()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            DataItemBuffer dataItems = task.getResult();

                            // Each item is deleted by its URI in its own asynchronous call.
                            dataItems.forEach(item -> deleteDataItem(dataClient, item));

                            // The buffer must be released after use. This is fine here because
                            // deleteDataItem reads each URI before it returns.
                            dataItems.release();
                        } else {
                            Log.e(GmsWearableUtils.TAG, "deleteDataItems - Failed to retrieve data items.");
                        }
                    });
        }
    }

    /**
     * Delete a data item from the Data Layer.
     *
     * @param dataClient DataClient.
     * @param dataItem DataItem to delete.
     */
    public static void deleteDataItem(DataClient dataClient, DataItem dataItem) {
        // Neither argument is checked for null. The URI is read now, before the asynchronous
        // delete starts.
        Uri uri = dataItem.getUri();
        dataClient.deleteDataItems(uri)
                .addOnSuccessListener(integer -> Log.d(GmsWearableUtils.TAG, "deleteDataItem - Deleted: " + uri + "(" + integer + ")"))
                .addOnFailureListener(e -> Log.e(GmsWearableUtils.TAG, "deleteDataItem - Failed to delete: " + uri, e));
    }
}
