/*
 * Checks MainActivity as a whole under Robolectric: the work it schedules at start, where its
 * bottom tabs and toolbar actions lead, the ad container and the rating prompt, and how analytics
 * event names are reduced before logging. start builds and resumes the activity and drains the
 * main looper. shown switches tabs the same way a tap would. Both idle the looper, so assertions
 * see the state after posted work has run.
 */
package net.ixteto.walktracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import net.ixteto.walktracker.Host;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.BasicTrip;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.fragments.CalendarFragment;
import net.ixteto.walktracker.fragments.ChartsFragment;
import net.ixteto.walktracker.fragments.SelectTripFragment;
import net.ixteto.walktracker.fragments.TrackOsmFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void wifi() {
    // Runs before every test, so each activity starts from the same network setup.
    Host.wifi();
  }

  private MainActivity start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Idling the main looper runs the work the activity posted during setup, such as fragment
    // transactions.
    ShadowLooper.idleMainLooper();
    return activity;
  }

  /**
   * Selects the tab through the BottomNavigationView and returns the fragment that is then
   * attached to R.id.container; the looper is idled first so the fragment transaction has
   * committed.
   */
  private Fragment shown(MainActivity activity, int navItem) {
    ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(navItem);
    ShadowLooper.idleMainLooper();
    return activity.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  @Test
  public void startSchedulesWorkersAndOffersMenuAndTabs() throws Exception {
    MainActivity activity = start();

    for (String work : new String[] {"retention_worker", "streak_motivation_worker"}) {
      // Each unique work name must have at least one entry, and its first entry must still be
      // ENQUEUED; an empty list fails with an index error instead of an assertion message.
      List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(work).get();
      assertEquals(work, WorkInfo.State.ENQUEUED, infos.get(0).getState());
    }

    assertTrue(shown(activity, R.id.butTrips) instanceof SelectTripFragment);
    assertTrue(shown(activity, R.id.butCalendar) instanceof CalendarFragment);
    assertTrue(shown(activity, R.id.butChart) instanceof ChartsFragment);
    assertTrue(shown(activity, R.id.butTrack) instanceof TrackOsmFragment);

    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    // The menu holds four items. Each action below is followed by the intent it starts, read in
    // start order from the shadow application.
    assertEquals(4, toolbar.getMenu().size());
    toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    toolbar.getMenu().performIdentifierAction(R.id.action_wearos, 0);
    assertEquals(CheckWearActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // The social links are checked by the data URI of the started intent, which must equal the
    // configured URL string.
    toolbar.getMenu().performIdentifierAction(R.id.action_go_to_insta, 0);
    assertEquals(activity.getString(R.string.insta_url),
        shadowOf(app).getNextStartedActivity().getDataString());
    toolbar.getMenu().performIdentifierAction(R.id.action_go_to_fb, 0);
    assertEquals(activity.getString(R.string.fb_url),
        shadowOf(app).getNextStartedActivity().getDataString());
  }

  @Test
  public void adsConsentAnalyticsAndRatingRunThroughStandIns() {
    // Ten trips over 50 km make the track screen ask for a rating.
    TripsDataSource trips = TripsDataSource.getInstance();
    trips.init(app);
    for (int i = 0; i < 10; i++) {
      // Each trip is 6 km and starts one day (86,400,000 ms) after the previous one, so the ten
      // trips come to 60 km, above the threshold named above.
      Trip trip = new Trip(1001 + i, BasicTrip.SourceType.INTERNAL_MANUAL, 1_700_000_000_000.0 + i * 86_400_000L, 48.2, 16.37);
      trip.setDistanceInKilometers(6);
      trips.addOrUpdateTrip(trip);
    }
    // The trips are stored before start so that the track screen sees them when it is created.
    MainActivity activity = start();

    ViewGroup ads = activity.findViewById(R.id.adView);
    assertEquals(1, ads.getChildCount());
    assertTrue(ads.getChildAt(0) instanceof AdView);
    // performConsentRequest is called directly; this step passes as long as it throws nothing.
    activity.performConsentRequest();

    View rateView = activity.findViewById(R.id.rateView);
    assertEquals(View.VISIBLE, rateView.getVisibility());
    // Clicking rate_button must open the market URL with ACTION_VIEW, which is read back as the
    // next started activity.
    rateView.findViewById(R.id.rate_button).performClick();
    Intent rate = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, rate.getAction());
    assertEquals(activity.getString(R.string.app_market_url), rate.getDataString());

    // Event names are cut down to what Firebase accepts.
    ShadowLog.clear();
    net.ixteto.walktracker.Analytics.logEvent(app, "Cat", "Map-Opened 2/" + "x".repeat(40), "l");
    // The expected name shows the reduction: the hyphen, space and slash become underscores and
    // the 40 x's are cut to 26, giving a 39-character event part that is joined to the category
    // and label with " :: ".
    assertEquals("Cat :: Map_Opened_2_" + "x".repeat(26) + " :: l",
        ShadowLog.getLogsForTag("Analytics").get(0).msg);
  }
}
