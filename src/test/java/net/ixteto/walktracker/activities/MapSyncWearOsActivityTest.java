/*
 * Runs MapSyncWearOsActivity against a bonded Bluetooth watch, a fake Wear data layer and a real
 * SendFileViaBluetoothService bound through the shadow application. The phone's maps come from
 * files under filesDir/maps and the watch's from a /map/list/available data event. The merged rows
 * then drive an upload, which the service writes to the watch's socket, and a delete, which is
 * sent out as a data item. A second test checks that CheckWearActivity gives up and shows a toast
 * when no watch is found.
 */
package net.ixteto.walktracker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.common.GoogleApiConstants;
import net.ixteto.walktracker.googleapi.WearComms;
import net.ixteto.walktracker.googleapi.WearCommsTest;
import net.ixteto.walktracker.services.SendFileViaBluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The watch's and the phone's maps merged, a map sent over Bluetooth, a watch map deleted. */
@RunWith(RobolectricTestRunner.class)
public class MapSyncWearOsActivityTest {

  /**
   * Idles the main looper so the RecyclerView has bound its rows, then scans only the attached
   * children for a matching name; a row scrolled out of view counts as missing and fails the test.
   */
  private static View row(RecyclerView list, String name) {
    ShadowLooper.idleMainLooper();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (name.contentEquals(((TextView) row.findViewById(R.id.nameTextView)).getText())) return row;
    }
    throw new AssertionError("no row " + name);
  }

  @Test
  public void mapsMergedSentOverBluetoothAndDeleted() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // A 10,000-byte file of sevens under maps/europe is the map only the phone has; these bytes
    // are later compared with what reaches the socket.
    File map = new File(app.getFilesDir(), "maps/europe/vienna.map");
    map.getParentFile().mkdirs();
    byte[] bytes = new byte[10_000];
    Arrays.fill(bytes, (byte) 7);
    Files.write(map.toPath(), bytes);
    // An empty folder beside it, which the upload is expected to remove.
    File empty = new File(app.getFilesDir(), "maps/europe/old");
    empty.mkdirs();

    // The watch, bonded; what goes into its socket is kept, and it answers once all has arrived
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    BluetoothDevice watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    shadowOf(watch).setName("Watch");
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(watch));
    BluetoothSocket socket = watch.createRfcommSocketToServiceRecord(GoogleApiConstants.BLUETOOTH_UUID);
    // Bytes written to this feeder are what the service reads from the socket as the watch's
    // reply.
    PipedOutputStream ack = shadowOf(socket).getInputStreamFeeder();
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    // Everything written to the socket is collected in sent. Each flush starts a thread that
    // writes one byte after 300 ms, which the service reads as the watch's acknowledgement.
    shadowOf(socket).setOutputStream(new PipedOutputStream() {
      @Override public void write(int b) { sent.write(b); }
      @Override public void write(byte[] b, int off, int len) { sent.write(b, off, len); }
      @Override public void flush() {
        new Thread(() -> {
          try {
            Thread.sleep(300);
            ack.write(1);
          } catch (InterruptedException | IOException e) {
            throw new RuntimeException(e);
          }
        }).start();
      }
    });

    // The service is created by Robolectric and its binder is registered for its component name,
    // so the activity's bindService connects to this same instance.
    SendFileViaBluetoothService service = Robolectric.setupService(SendFileViaBluetoothService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, SendFileViaBluetoothService.class), service.onBind(null));
    WearCommsTest.FakeDataClient dataLayer = new WearCommsTest.FakeDataClient();
    // The WearComms singleton's dataClient field is replaced by reflection, so requests the
    // activity sends are recorded and can be read back with last(path).
    ReflectionHelpers.setField(WearComms.getInstance(), "dataClient", dataLayer);

    MapSyncWearOsActivity activity = Robolectric.buildActivity(MapSyncWearOsActivity.class).setup().get();
    // Creating the activity must already have asked the watch for its map list.
    assertNotNull(dataLayer.last("/map/list/request"));
    DataMap answer = WearCommsTest.to("MOBILE");
    answer.putString("DEVICENAME", "Watch");
    answer.putStringArrayList("MAPNAMES", new ArrayList<>(List.of("/maps/world.map")));
    // The answer names the watch and lists one map path; delivering it through onDataChanged adds
    // the watch's maps to the list.
    WearComms.getInstance().onDataChanged(WearCommsTest.event(DataEvent.TYPE_CHANGED, "/map/list/available", answer));

    RecyclerView list = activity.findViewById(R.id.recyclerView);
    View vienna = row(list, "europe/vienna");
    // The delete button stays invisible on a map that only the phone has.
    assertEquals(View.INVISIBLE, vienna.findViewById(R.id.deleteButton).getVisibility());
    vienna.findViewById(R.id.uploadButton).performClick();

    List<Intent> started = shadowOf(app).getAllStartedServices();
    // The map is sent once; empty folders are gone
    assertEquals(1, started.stream().filter(i -> i.hasExtra(SendFileViaBluetoothService.INTENT_KEY_DEVICENAME)).count());
    assertFalse(empty.exists());
    Intent start = started.get(started.size() - 1);
    assertEquals("Watch", start.getStringExtra(SendFileViaBluetoothService.INTENT_KEY_DEVICENAME));
    // Robolectric does not run a started service by itself, so the last start intent is passed to
    // onStartCommand by hand, and the test waits until the service stops itself.
    service.onStartCommand(start, 0, 1);
    Host.waitFor(shadowOf(service)::isStoppedBySelf);

    // The service stops only after the watch confirmed: header (size, path) + bytes sent, success posted
    DataInputStream wire = new DataInputStream(new ByteArrayInputStream(sent.toByteArray()));
    assertEquals(bytes.length, wire.readLong());
    byte[] path = new byte[wire.readInt()];
    wire.readFully(path);
    assertEquals("europe/vienna.map", new String(path, StandardCharsets.UTF_8));
    assertArrayEquals(bytes, wire.readAllBytes());
    assertEquals(41, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    String uploaded = activity.getString(R.string.message_uploaded_map, "europe/vienna.map");
    // A notification whose text is the uploaded-map message for this path shows that the success
    // was posted.
    assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
        .stream().anyMatch(n -> uploaded.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));

    // Deleting the watch's world row sends a /map/sync/delete item whose MAPNAME is the file name
    // without the /maps/ prefix the watch reported.
    row(list, "world").findViewById(R.id.deleteButton).performClick();
    assertEquals("world.map", dataLayer.last("/map/sync/delete").getString("MAPNAME"));

    // Restarted by the system after its process was killed: no intent, nothing to send
    assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2));
  }

  @Test
  public void noWatchConnected() throws Exception {
    CheckWearActivity activity = Robolectric.buildActivity(CheckWearActivity.class).setup().get();
    // No watch is set up in this test, so the activity must finish on its own and show
    // check_wear_no_watch as a toast; waitFor allows for the lookup being asynchronous.
    Host.waitFor(activity::isFinishing);
    assertEquals(activity.getString(R.string.check_wear_no_watch), ShadowToast.getTextOfLatestToast());
  }
}
