/*
 * Checks how ActivityTransitionReceiver reacts to detected activities by sending it broadcasts
 * that carry a serialized ActivityTransitionResult. transition() builds the intent; receive()
 * delivers it and returns the TrackManager state afterwards. Setup clears the PointsDataSource
 * helper so each test starts like a fresh process. The first test follows a walk through start,
 * pause, resume and pause again, watches the unique stop work get enqueued and cancelled, then
 * runs StopWorker to end the trip. The second shows the effect of an empty broadcast, of motion
 * detection being off, and of the cycling profile.
 */
package net.ixteto.walktracker.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.Collections;
import java.util.concurrent.Executors;

import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.managers.track.TrackManager.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityTransitionReceiverTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private TrackManager trackManager;

  @Before
  public void freshProcessState() {
    // A process started for the broadcast alone: nothing joined TrackManager to the points.
    ReflectionHelpers.setField(PointsDataSource.getInstance(), "helper", null);
    trackManager = TrackManager.getInstance();
  }

  private static Intent transition(int activity) {
    Intent intent = new Intent();
    // A single ENTER event at elapsed time 0 is all the receiver needs to decide.
    ActivityTransitionResult result = new ActivityTransitionResult(Collections.singletonList(
        new ActivityTransitionEvent(activity, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0)));
    // The result is stored under the key the library reads back, so the receiver extracts it as it
    // would from a real broadcast.
    SafeParcelableSerializer.serializeToIntentExtra(result, intent,
        "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
    return intent;
  }

  private State receive(int activity) {
    new ActivityTransitionReceiver().onReceive(app, transition(activity));
    return trackManager.getState();
  }

  private String lastDetectionText() {
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    // Looked up by the hash code of the title; it is the same notification whether a start or a
    // stop was detected, so only its text tells them apart.
    Notification n = shadowOf(nm).getNotification(app.getString(R.string.notification_activity_detected_title).hashCode());
    return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  private WorkInfo.State stopWork() throws Exception {
    // The first WorkInfo under the unique name shows whether the stop timer is armed (ENQUEUED) or
    // called off (CANCELLED).
    return WorkManager.getInstance(app)
        .getWorkInfosForUniqueWork(ActivityTransitionReceiver.STOP_WORK_NAME).get().get(0).getState();
  }

  @Test
  public void walkIsStartedPausedResumedAndStoppedByTheTimer() throws Exception {
    // Motion detection is off by default, and then a detected walk only posts a notice.
    SettingsUtils.putToPreferencesMotionDetectionGeneral(app, true);

    assertEquals(State.TRACKING, receive(DetectedActivity.WALKING));
    assertTrue(lastDetectionText().startsWith(app.getString(R.string.notification_activity_detected_start_description)));
    // Standing still pauses the trip and arms the stop timer.
    assertEquals(State.PAUSED, receive(DetectedActivity.STILL));
    assertEquals(WorkInfo.State.ENQUEUED, stopWork());
    assertEquals(State.TRACKING, receive(DetectedActivity.WALKING));
    // Walking again cancels the pending stop, so a short stand does not end the trip.
    assertEquals(WorkInfo.State.CANCELLED, stopWork());
    assertEquals(State.PAUSED, receive(DetectedActivity.STILL));

    // WorkManager runs the worker on a thread of its own
    ListenableWorker.Result result = Executors.newSingleThreadExecutor().submit(() -> TestListenableWorkerBuilder
        .from(app, ActivityTransitionReceiver.StopWorker.class).build().doWork()).get();
    assertEquals(ListenableWorker.Result.success(), result);
    // The worker stops a paused trip and posts the stop notice.
    assertEquals(State.STOPPED, trackManager.getState());
    assertTrue(lastDetectionText().startsWith(app.getString(R.string.notification_activity_detected_stop_description)));
  }

  @Test
  public void profileDecidesWhatStartsAndStops() {
    // A broadcast without a transition result changes nothing.
    new ActivityTransitionReceiver().onReceive(app, new Intent());
    assertEquals(State.STOPPED, trackManager.getState());
    // With motion detection off (the default) a detected walk is only announced.
    assertEquals(State.STOPPED, receive(DetectedActivity.WALKING));
    assertTrue(lastDetectionText().startsWith(app.getString(R.string.notification_activity_detected_start_description)));

    SettingsUtils.putToPreferencesMotionDetectionGeneral(app, true);
    // apply updates the in-memory preferences at once, so the very next broadcast sees the cycling
    // profile.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_trackingProfile", "cycling").apply();
    assertEquals(State.TRACKING, receive(DetectedActivity.ON_BICYCLE));
    assertEquals(State.PAUSED, receive(DetectedActivity.STILL));
    // Getting into a vehicle ends a paused ride at once.
    assertEquals(State.STOPPED, receive(DetectedActivity.IN_VEHICLE));
  }
}
