package net.ixteto.walktracker.googleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.activities.MainActivity;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.services.ListenerServiceFromWear;
import net.ixteto.walktracker.services.TrackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** What the data layer hands the phone from the watch, and what the phone puts back. */
@RunWith(RobolectricTestRunner.class)
public class WearCommsTest {

  /** The data layer without the watch: items put and deleted are recorded. */
  public static class FakeDataClient extends DataClient {
    /**
     * Holds every outgoing request in the order it was put; tests clear it so they count only
     * replies sent after that point.
     */
    public final List<PutDataRequest> put = new ArrayList<>();
    /**
     * Records the URIs of handled requests; the first test reads index 0 to confirm the start
     * request was removed once acted on.
     */
    final List<Uri> deleted = new ArrayList<>();

    /**
     * The GoogleApi superclass needs a context and settings, but no call made here reaches a real
     * connection.
     */
    public FakeDataClient() {
      super(RuntimeEnvironment.getApplication(), GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * Records the request and returns an already completed task with a null item, so code waiting
     * on the put sees it succeed at once.
     */
    public Task<DataItem> putDataItem(PutDataRequest request) { put.add(request); return Tasks.forResult(null); }
    /**
     * Reports one deleted item after recording the URI.
     */
    public Task<Integer> deleteDataItems(Uri uri) { deleted.add(uri); return Tasks.forResult(1); }
    public Task<Integer> deleteDataItems(Uri uri, int filter) { return null; }
    public Task<Void> addListener(OnDataChangedListener l) { return null; }
    public Task<Void> addListener(OnDataChangedListener l, Uri uri, int filter) { return null; }
    public Task<Boolean> removeListener(OnDataChangedListener l) { return null; }
    public Task<DataItem> getDataItem(Uri uri) { return null; }
    public Task<DataItemBuffer> getDataItems() { return null; }
    public Task<DataItemBuffer> getDataItems(Uri uri) { return null; }
    public Task<DataItemBuffer> getDataItems(Uri uri, int filter) { return null; }
    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) { return null; }
    public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) { return null; }

    /**
     * Checks only the newest put: if its path differs, the result is null even when an earlier put
     * matched, so a stray later reply makes the lookup fail.
     */
    public DataMap last(String path) {
      return put.isEmpty() || !put.get(put.size() - 1).getUri().getPath().equals(path) ? null
          : DataMap.fromByteArray(put.get(put.size() - 1).getData());
    }
  }

  /** One changed (or deleted) data item from the watch, as the data layer delivers it. */
  public static DataEventBuffer event(int type, String path, DataMap data) {
    // PutDataMapRequest gives the same byte encoding a real item carries, so code reading the
    // event can decode it with DataMap.fromByteArray.
    PutDataMapRequest request = PutDataMapRequest.create(path);
    request.getDataMap().putAll(data);
    Uri uri = Uri.parse("wear://watch" + path);
    byte[] bytes = request.asPutDataRequest().getData();
    // setData ignores its argument and no assets are attached; the item offers only its URI and
    // the encoded bytes.
    DataItem item = new DataItem() {
      public Uri getUri() { return uri; }
      public byte[] getData() { return bytes; }
      public DataItem setData(byte[] b) { return this; }
      public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
      public DataItem freeze() { return this; }
      public boolean isDataValid() { return true; }
    };
    DataEvent event = new DataEvent() {
      public int getType() { return type; }
      public DataItem getDataItem() { return item; }
      public DataEvent freeze() { return this; }
      public boolean isDataValid() { return true; }
    };
    // The empty holder only satisfies the constructor; iteration is overridden so a for-each over
    // the buffer yields exactly the one event.
    return new DataEventBuffer(DataHolder.empty(0)) {
      @Override
      public Iterator<DataEvent> iterator() { return List.of(event).iterator(); }
    };
  }

  /**
   * "MOBILE" addresses a request to the phone; an item marked "WEAR" is one the phone sent, and
   * the test shows it is not acted on.
   */
  public static DataMap to(String destination) {
    DataMap map = new DataMap();
    map.putString("DESTINATION", destination);
    return map;
  }

  @Test
  public void watchStartsAndStopsTrip() {
    Host.wifi();
    // The activity is set up before the start request arrives, and it is torn down at the end of
    // the test.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    WearComms comms = WearComms.getInstance();
    FakeDataClient dataLayer = new FakeDataClient();
    // The field is private, so reflection swaps in the fake and all puts and deletes land in its
    // lists.
    ReflectionHelpers.setField(comms, "dataClient", dataLayer);
    Application app = RuntimeEnvironment.getApplication();

    // A start request has to switch tracking on, start TrackService, post a notification and
    // delete the request item.
    comms.onDataChanged(event(DataEvent.TYPE_CHANGED, "/track/start", to("MOBILE")));
    assertTrue(TrackManager.getInstance().isTracking());
    assertEquals(TrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertFalse(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getAllNotifications().isEmpty());
    assertEquals(Uri.parse("wear://watch/track/start"), dataLayer.deleted.get(0));

    // The stats reply goes out on its own path and is marked "WEAR", with TRACKING true while the
    // trip runs.
    comms.onDataChanged(event(DataEvent.TYPE_CHANGED, "/track/stats/request", new DataMap()));
    DataMap stats = dataLayer.last("/track/stats/data");
    assertTrue(stats.getBoolean("TRACKING"));
    assertEquals("WEAR", stats.getString("DESTINATION"));

    // Items meant for the watch and deletions are not requests
    comms.onDataChanged(event(DataEvent.TYPE_CHANGED, "/track/stop", to("WEAR")));
    // A deletion is ignored even when it is addressed to the phone, so tracking stays on.
    comms.onDataChanged(event(DataEvent.TYPE_DELETED, "/track/stop", to("MOBILE")));
    assertTrue(TrackManager.getInstance().isTracking());

    comms.onDataChanged(event(DataEvent.TYPE_CHANGED, "/track/stop", to("MOBILE")));
    assertFalse(TrackManager.getInstance().isTracking());
    controller.pause().stop().destroy();
  }

  @Test
  public void locationAndHintRequestsReplayTheLastSent() {
    // Runs without an activity; it relies on the replies WearComms keeps for later requests.
    WearComms comms = WearComms.getInstance();
    FakeDataClient dataLayer = new FakeDataClient();
    ReflectionHelpers.setField(comms, "dataClient", dataLayer);
    Location location = new Location("gps");
    location.setLatitude(48.2082);
    location.setLongitude(16.3738);
    // Sends the location once, which WearComms keeps for replay; the reset clears any follow hint
    // kept from earlier tests.
    comms.fireLocationChanged(location);
    comms.resetLastFollowHint();
    // Clears the setup puts so the size check below sees only replies to the two requests.
    dataLayer.put.clear();

    comms.onDataChanged(event(DataEvent.TYPE_CHANGED, "/location/change/request", to("MOBILE")));
    // Delta 0: the replayed latitude must equal the one sent, with no rounding.
    assertEquals(48.2082, dataLayer.last("/location/change").getDouble("LOCATIONLAT"), 0);
    comms.onDataChanged(event(DataEvent.TYPE_CHANGED, "/follow/hint/request", to("MOBILE")));
    // Only the location reply was put; a hint request with no hint kept sends nothing.
    assertEquals(1, dataLayer.put.size());   // no hint yet: nothing sent
  }

  @Test
  public void watchOpensTheApp() {
    ListenerServiceFromWear service = Robolectric.setupService(ListenerServiceFromWear.class);
    // An unknown path must start no activity.
    service.onMessageReceived(message("/somewhere-else"));
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

    // Only this exact path, with its double hyphen, opens the app; a service has no task of its
    // own, so NEW_TASK must be set.
    service.onMessageReceived(message("/activate-from--wear"));
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  /**
   * Only the path varies; the request id, source node and empty payload are fixed.
   */
  private static MessageEvent message(String path) {
    return new MessageEvent() {
      public int getRequestId() { return 1; }
      public String getPath() { return path; }
      public String getSourceNodeId() { return "watch"; }
      public byte[] getData() { return new byte[0]; }
    };
  }
}
