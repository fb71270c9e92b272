/*
 * A Robolectric lifecycle plugin: onSetupApplicationState runs before each test and puts the app's
 * static state back to how a new process would have it. Cached singletons are set to null through
 * reflection, and flags return to their starting values. Each next use then builds its objects
 * against the new app folders instead of the ones from an earlier test.
 */
package net.ixteto.walktracker;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import java.util.Map;

import net.ixteto.Notifications;
import net.ixteto.walktracker.db.GeocodingDatabaseHelper;
import net.ixteto.walktracker.db.MapsDataSource;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.db.WalkTrackerDatabaseHelper;
import net.ixteto.walktracker.fragments.internal.CommonFragment;
import net.ixteto.walktracker.googleapi.WearComms;
import net.ixteto.walktracker.managers.download.DownloadOfflineMapManager;
import net.ixteto.walktracker.managers.follow.FollowManager;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.receivers.ActivityTransitionReceiver;
import net.ixteto.walktracker.services.TrackServiceManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runs all tests in one JVM with new app folders each time: before each test the app's
 * process-wide state is dropped, so every test starts as a new app process does.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
  @Override
  public void onSetupApplicationState() {
    // Each of these classes holds its singleton in a static field named instance.
    for (Class<?> singleton : new Class<?>[] {Notifications.class, TrackServiceManager.class,
        FollowManager.class, TrackManager.class, DownloadOfflineMapManager.class, MapsDataSource.class,
        PointsDataSource.class, TripsDataSource.class, WearComms.class}) {
      // Nulling the field means the next use builds a new object against this test's application.
      ReflectionHelpers.setStaticField(singleton, "instance", null);
    }
    // These two database helpers name their field INSTANCE instead.
    ReflectionHelpers.setStaticField(GeocodingDatabaseHelper.class, "INSTANCE", null);
    ReflectionHelpers.setStaticField(WalkTrackerDatabaseHelper.class, "INSTANCE", null);
    // Reset to null rather than false, so the value is worked out again.
    ReflectionHelpers.setStaticField(Utils.class, "longEnoughInstalledToServeAds", null);
    ReflectionHelpers.setStaticField(CommonFragment.class, "batteryOptimizationInfoShown", false);
    // Both transition fields start again at -1.
    ReflectionHelpers.setStaticField(ActivityTransitionReceiver.class, "lastActivityType", -1);
    ReflectionHelpers.setStaticField(ActivityTransitionReceiver.class, "lastTransitionType", -1);
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    // Drops WorkManager's default instance so a new one gets set up for this test.
    ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
  }
}
