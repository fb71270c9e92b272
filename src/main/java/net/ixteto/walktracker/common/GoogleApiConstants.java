package net.ixteto.walktracker.common;

import java.util.UUID;

/**
 * Shared paths and keys for messages and data items exchanged between MOBILE and WEAR, so both
 * ends must use the same strings. Some topics are prefixes of others, for example "/follow/hint"
 * and "/follow/hint/request", and "/location/change" and "/location/change/request". Matching by
 * prefix would mix these up.
 */
public final class GoogleApiConstants {
    /**
     * Topic for initiating to track.
     */
    public static final String TOPIC_TRACK_START = "/track/start";
    /**
     * Topic for initiating to stop tracking.
     */
    public static final String TOPIC_TRACK_STOP = "/track/stop";
    /**
     * Topic for changing the current fragment.
     */
    public static final String TOPIC_CHANGE_FRAGMENT = "/fragment/change";
    /**
     * Topic for requesting tracking statistics.
     */
    public static final String TOPIC_TRACK_STATS_REQUEST = "/track/stats/request";
    /**
     * Topic for transferring tracking statistics.
     */
    public static final String TOPIC_TRACK_STATS_DATA = "/track/stats/data";
    /**
     * Topic for requesting a file tosend to start tracking
     */
    public static final String TOPIC_TRACK_TRANSFER_REQUEST = "/track/transfer/request";
    /**
     * Topic for transferring a file to start tracking
     */
    public static final String TOPIC_TRACK_TRANSFER = "/track/transfer";
    /**
     * Topic for transferring when tracking is not possible
     */
    public static final String TOPIC_TRACK_NOT_POSSIBLE = "/track/notpossible";
    /**
     * Topic for initiating to start follow a hint
     */
    public static final String TOPIC_FOLLOW_HINT = "/follow/hint";
    /**
     * Topic for initiating to update map.
     */
    public static final String TOPIC_MAP_SYNC_UPDATE = "/map/sync/update";
    /**
     * Topic for initiating to delete map.
     */
    public static final String TOPIC_MAP_SYNC_DELETE = "/map/sync/delete";
    /**
     * Topic for sharing available maps list.
     */
    public static final String TOPIC_MAP_LIST_AVAILABLE = "/map/list/available";
    /**
     * Topic for requesting available maps list.
     */
    public static final String TOPIC_MAP_LIST_REQUEST = "/map/list/request";
    /**
     * Topic for requesting to follow a hint.
     */
    public static final String TOPIC_FOLLOW_HINT_REQUEST = "/follow/hint/request";
    /**
     * Topic for initiating the start of map syncing to the mobile
     */
    public static final String TOPIC_MAP_SYNC_START = "/map/sync/start";
    /**
     * Topic for initiating the end of map syncing to the mobile
     */
    public static final String TOPIC_MAP_SYNC_DONE = "/map/sync/done";
    /**
     * Topic for initiating  update of location.
     */
    public static final String TOPIC_LOCATION_CHANGE = "/location/change";
    /**
     * Topic for requesting current location
     */
    public static final String TOPIC_LOCATION_CHANGE_REQUEST = "/location/change/request";
    /**
     * KEY for fragmentId used by TOPIC_CHANGE_FRAGMENT.
     */
    public static final String KEY_FRAGMENT_ID = "FRAGMENTID";
    /**
     * KEY for destination
     */
    public static final String KEY_DESTINATION = "DESTINATION";
    /**
     * KEY for tracking
     */
    public static final String KEY_TRACKING = "TRACKING";
    /**
     * KEY for measured time.
     */
    public static final String KEY_TIME = "TIME";
    /**
     * KEY for device name.
     */
    public static final String KEY_DEVICE_NAME = "DEVICENAME";
    /**
     * KEY for measured distance.
     */
    public static final String KEY_DISTANCE = "DISTANCE";
    /**
     * KEY for measured duration.
     */
    public static final String KEY_DURATION = "DURATION";
    /**
     * KEY for measured average speed
     */
    public static final String KEY_AVG_SPEED = "AVGSPEED";
    /**
     * KEY for fragment message
     */
    public static final String KEY_MSG = "MSG";
    /**
     * KEY for map name
     */
    public static final String KEY_MAP_NAME = "MAPNAME";
    /**
     * Key for several map names, unlike KEY_MAP_NAME, which holds one.
     */
    public static final String KEY_MAP_NAMES = "MAPNAMES";
    /**
     * KEY for location latitude
     */
    public static final String KEY_LOCATION_LAT = "LOCATIONLAT";

    /**
     * KEY for location longitude
     */
    public static final String KEY_LOCATION_LON = "LOCATIONLON";

    /**
     * KEY for compass angle
     */
    public static final String KEY_COMPASS_ANGLE = "COMPASS_ANGLE";

    /**
     * KEY for compass needle angle
     */
    public static final String KEY_COMPASS_NEEDLE_ANGLE = "COMPASS_NEEDLE_ANGLE";
    /**
     * Buffer size in bytes, 4 KiB.
     */
    public static final int BLUETOOTH_BUFFER_SIZE = 4096;
    /**
     * This is the standard Bluetooth Serial Port Profile UUID. Both devices must use this same
     * UUID to open an RFCOMM connection.
     */
    public static final UUID BLUETOOTH_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private GoogleApiConstants() {
    }

    /**
     * Destinations travel as their name() string and are read back with valueOf, so both ends must
     * have identical constant names.
     */
    public enum Destination {MOBILE, WEAR}
}
