/*
 * Test helpers for conditions of the host. wifi makes the shadow ConnectivityManager report a
 * single connected Wi-Fi as the active network, with type names filled in. waitFor runs
 * main-looper tasks until a condition holds or ten seconds pass.
 */
package net.ixteto.walktracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the host gives a device and Robolectric leaves out: a connected Wi-Fi with its type name. */
public final class Host {
  private Host() {
  }

  public static void wifi() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Arguments: detailed state CONNECTED, type Wi-Fi, subtype 0, available, state CONNECTED.
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    // Networks from earlier calls or earlier setup are removed first.
    shadowOf(cm).clearAllNetworks();
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    for (NetworkInfo info : cm.getAllNetworkInfo()) {
      // The type name is set through reflection: WIFI for Wi-Fi and MOBILE for every other type.
      ReflectionHelpers.setField(info, "mTypeName",
          info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }
    // The same Wi-Fi info is also registered as a network with id 1, then made the active one.
    shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
    shadowOf(cm).setActiveNetworkInfo(wifi);
  }

  /** Idles the main looper until the condition holds, for at most 10 s of background work. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10_000;
    while (true) {
      // Tasks posted to the main looper are run before each check of the condition.
      ShadowLooper.idleMainLooper();
      if (condition.getAsBoolean()) {
        return;
      }
      // The test fails once ten seconds of wall-clock time have passed without the condition
      // holding.
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      // The short sleep gives background threads time to post their results.
      Thread.sleep(20);
    }
  }
}
