/*
 * Hosts the main screen: a toolbar, a bottom navigation bar and one container whose fragment is
 * swapped between tracking, trip list, calendar, charts, and per-trip map or chart views. onCreate
 * connects shared singletons to this activity as their listener: the wear link, the point and trip
 * stores, TrackManager, FollowManager and the offline map downloader. onDestroy detaches them
 * again. Events from those singletons arrive through the listener methods below and become
 * notifications, vibrations, spoken text or replies to the watch. URIs received at launch or
 * through onNewIntent are either imported as GPX or logged as a Wear link. Ads consent and SDK
 * start-up share one AtomicBoolean, so the SDK is initialized at most once.
 */
package net.ixteto.walktracker.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.ixteto.Notifications;
import net.ixteto.Utils;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.SettingsUtils;
import net.ixteto.walktracker.common.TaskRunner;
import net.ixteto.walktracker.db.PointsDataSource;
import net.ixteto.walktracker.db.TripsDataSource;
import net.ixteto.walktracker.domain.Map;
import net.ixteto.walktracker.domain.TrackingSettings;
import net.ixteto.walktracker.domain.Trip;
import net.ixteto.walktracker.domain.TripDetails;
import net.ixteto.walktracker.fragments.CalendarFragment;
import net.ixteto.walktracker.fragments.ChartsFragment;
import net.ixteto.walktracker.fragments.SelectTripFragment;
import net.ixteto.walktracker.fragments.ShowMapFragment;
import net.ixteto.walktracker.fragments.ShowMapOfflineFragment;
import net.ixteto.walktracker.fragments.ShowMapOsmFragment;
import net.ixteto.walktracker.fragments.TrackFragment;
import net.ixteto.walktracker.fragments.TrackOfflineFragment;
import net.ixteto.walktracker.fragments.TrackOsmFragment;
import net.ixteto.walktracker.fragments.TripChartFragment;
import net.ixteto.walktracker.googleapi.WearComms;
import net.ixteto.walktracker.listeners.TripClickListener;
import net.ixteto.walktracker.managers.download.DownloadOfflineMapManager;
import net.ixteto.walktracker.managers.download.listeners.DownloadOfflineMapListener;
import net.ixteto.walktracker.managers.follow.FollowManager;
import net.ixteto.walktracker.managers.follow.FollowUtils;
import net.ixteto.walktracker.managers.follow.domain.Hint;
import net.ixteto.walktracker.managers.follow.listeners.FollowManagerListener;
import net.ixteto.walktracker.managers.track.TrackManager;
import net.ixteto.walktracker.services.TrackServiceManager;
import net.ixteto.walktracker.tasks.CleanupTask;
import net.ixteto.walktracker.trip.GpxImporter;
import net.ixteto.walktracker.trip.TripHelper;
import net.ixteto.walktracker.trip.TripUtil;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * One object serves as the listener for track state, follow hints, map downloads, watch requests,
 * cleanup results, trip taps and chart requests, so each override further down belongs to one of
 * these interfaces.
 */
public class MainActivity extends AppCompatActivity implements TrackManager.TrackManagerListener,
        FollowManagerListener, DownloadOfflineMapListener, WearComms.WearCommsListener, CleanupTask.CleanupListener,
        TripClickListener, ShowMapFragment.ShowTripChartListener {

    private static final String TAG = "MainActivity";

    /**
     * Action shared by every bottom-navigation analytics event; the label then names the chosen
     * tab, such as "track" or "chart".
     */
    private static final String ANALYTICS_ACTION_NAVIGATION = "NAV";

    /**
     * initializeMobileAdsSdk flips this with getAndSet and performConsentRequest reads it.
     * MobileAds.initialize therefore runs at most once per activity instance, even when both the
     * immediate check and the consent callback reach it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Filled from getInstance in onCreate. These shared instances outlive the activity, which is
     * why onDestroy clears the listeners registered on them.
     */
    private TrackManager trackManager;
    private PointsDataSource pointsDataSource;
    private TripsDataSource tripsDataSource;
    private FollowManager followManager;
    private WearComms wearComms;

    /**
     * Holds either the offline or the OSM kind, picked from preferences in createFragments and
     * rebuilt in onResume when that preference changes.
     */
    private TrackFragment trackFragment;
    private SelectTripFragment selectTripFragment;
    private CalendarFragment calendarFragment;
    /**
     * Not built in createFragments but lazily in openShowMapFragment, so it stays null until a
     * trip is first shown or followed.
     */
    private ShowMapFragment showMapFragment;
    private ChartsFragment chartsFragment;

    /**
     * Set by openFragment before its commit; onResume tests its type to decide whether the follow
     * map is already showing.
     */
    private Fragment currentFragment = null;
    /**
     * Records the offline-maps preference as it was when trackFragment was built, so onResume can
     * detect a change.
     */
    private boolean useOfflineMaps;

    /**
     * Stays null when the text-to-speech preference is off, and then speak does nothing.
     */
    private TextToSpeech tts = null;

    /**
     * On-route flag of the previous follow hint. Only a change from true to false triggers the
     * leaving-route vibration and text prefix.
     */
    private boolean previousOnRoute = false;
    /**
     * Ids returned by Notifications.send, kept so the same notification can be removed later; they
     * hold UNSET until something has been sent.
     */
    private int trackingNotificationId = Notifications.UNSET;
    private int followNotificationId = Notifications.UNSET;

    /**
     * Assigned in performConsentRequest; isPrivacyOptionsRequired answers false while it is still
     * null.
     */
    private ConsentInformation consentInformation;

    /**
     * Starts the database cleanup on every pause unless a trip is being recorded. The completion
     * lambda is empty because CleanupTask reports its outcome through onCleanupReady.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(!trackManager.isTracking()) {
            TaskRunner taskRunner = new TaskRunner();
            taskRunner.executeAsync(new CleanupTask(this, pointsDataSource, tripsDataSource), (result) -> {});
        }
    }

    /**
     * Receives the ids of trips removed for having a single point, and the count of rows removed
     * from the trips table. Each nonzero figure is logged and sent to analytics as a string label;
     * for example, 3 removed trips gives the label "3".
     */
    @Override
    //used by CleanupTask
    public void onCleanupReady(List<Integer> removedTripIdsWithOnePoint, int removedTrips) {
        Log.i(TAG, "Cleanup result: Removed trips " +removedTrips);

        if(!removedTripIdsWithOnePoint.isEmpty()){
            Log.i(TAG, "Cleanup result: Removed " + removedTripIdsWithOnePoint.size() + " trips with only one point.");

            Analytics.logEvent(this, "Statistics", "Database cleanup - #trips - POINTS", removedTripIdsWithOnePoint.size() +"");
        }

        if(removedTrips>0){
            Log.i(TAG, "Cleanup result: Removed " +removedTrips +" trips from trips table.");
            Analytics.logEvent(this, "Statistics", "Database cleanup - #trips - TRIPS", removedTrips +"");
        }
    }

    /**
     * Order matters here: window flags come before super.onCreate, then the singletons and
     * listeners, then the layout, then the fragments. The launch URI is handled last, once
     * trackManager exists, because the GPX path calls isTracking.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // When starting this activity through the intent filter the uri is not reset.  This could cause this activity
        // to restart every time the activity is returned to the foreground.  Therefore the uri needs to be reset once
        // it's retrieved.  This allows the onNewIntent(Intent intent) method to get the correct intent data.
        Uri intentFilterUri = getIntent().getData();
        // The Uri read above stays in a local variable and is handled at the end of onCreate.
        if (intentFilterUri != null) {
            getIntent().setData(null);
        }

        // WearComms is wired both ways: this activity listens to it, and it listens to the
        // Wearable Data Layer. onDestroy removes both registrations.
        wearComms = WearComms.getInstance();
        wearComms.init(this);
        wearComms.addListener(this);
        Wearable.getDataClient(this).addListener(wearComms); // Register to listen for changes in the Data Layer
        // Attempts to open the watch app each time this activity is created.
        startAppAtWear();

        // Both stores are initialised before TrackManager.init, which takes pointsDataSource.
        pointsDataSource = PointsDataSource.getInstance();
        pointsDataSource.init(this);

        tripsDataSource = TripsDataSource.getInstance();
        tripsDataSource.init(this);

        // Init TrackManager.
        trackManager = TrackManager.getInstance();
        trackManager.init(pointsDataSource);
        trackManager.setListener(this);
        trackManager.setWearComms(wearComms);

        // Init FollowManager. NB When the FollowManager is already initialized the listener needs to be added
        // explicitly instead of during init.
        followManager = FollowManager.getInstance();
        followManager.setWearComms(wearComms);
        if(!followManager.listeningAlready(this)){
            followManager.addListener(this);
        } else {
            Log.d(TAG, "Listening to FollowManager already.");
        }

        // Download progress and completion then arrive in onMapDownloadProgress and
        // onMapDownloaded; onDestroy removes this listener.
        DownloadOfflineMapManager.getInstance().addListener(this);

        setContentView(R.layout.activity_main);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);

        View rootLayout = findViewById(R.id.rootLayout);
        Utils.applyWindowInsetsListener(rootLayout, new View[]{bottomNavigationView});

        // Every tab that opens something adds the transaction to the back stack. The lambda
        // returns true even when, as with the calendar while following, only an alert is shown, so
        // the tab is still marked selected.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.butTrack) {
                Analytics.logEvent(this, "MainActivity", ANALYTICS_ACTION_NAVIGATION, "track");

                openFragment(trackFragment, true);
            } else if (itemId == R.id.butTrips) {
                Analytics.logEvent(this, "MainActivity", ANALYTICS_ACTION_NAVIGATION, "list");

                // When following don't show the current selection
                if (FollowManager.getInstance().isFollowing()) {
                    Toast.makeText(MainActivity.this,
                            getString(R.string.popup_title_following) + " - " + getString(R.string.popup_message_following_other_trips_short),
                            Toast.LENGTH_LONG).show();

                    // While following, the Trips tab opens the current map fragment instead of the
                    // trip list.
                    openFragment(showMapFragment, true);
                } else {
                    openFragment(selectTripFragment, true);
                }
            } else if (itemId == R.id.butCalendar) {
                // The calendar is refused while following: an auto-dismissing alert explains why,
                // and the container is left unchanged.
                if (FollowManager.getInstance().isFollowing()) {
                    net.ixteto.walktracker.Utils.showAlert(this,
                            getString(R.string.popup_title_following),
                            getString(R.string.popup_message_following_other_trips) + " " +
                                    getString(R.string.popup_message_menu_option_trips_follow),
                            R.drawable.icon_information,
                            net.ixteto.walktracker.Utils.ALERT_AUTO_DISMISS_DELAY
                    );
                } else {
                    Analytics.logEvent(this, "MainActivity", ANALYTICS_ACTION_NAVIGATION, "calendar");

                    openFragment(calendarFragment, true);
                }
            } else if (itemId == R.id.butChart) {
                Analytics.logEvent(this, "MainActivity", ANALYTICS_ACTION_NAVIGATION, "chart");

                openFragment(chartsFragment, true);
            }
            return true;
        });

        // Call onCreateOptionsMenu to display the icons and menu items in the toolbar correctly
        this.invalidateOptionsMenu();

        // createFragments has to run before this first openFragment, or trackFragment would be
        // null. This entry is not put on the back stack, so it is the base that Back returns to.
        createFragments();
        openFragment(trackFragment, false);

        // Sets up mapsforge's Android graphics for the application context.
        AndroidGraphicFactory.createInstance(this.getApplication());

        initTts();

        handleIntentData(intentFilterUri);
    }

    /**
     * Builds the engine only when the preference is on and none exists yet. Setup is asynchronous:
     * once status arrives, the lambda sets US English and picks the first US voice whose name
     * contains "female", otherwise keeping the default. On a failed status the object is still
     * kept, so speak still calls it.
     */
    private void initTts() {
        if(SettingsUtils.parseFromPreferencesTts(this)) {
            if(tts==null) {
                tts = new TextToSpeech(this, status -> {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.US);

                        Set<Voice> voices = tts.getVoices();

                        for (Voice v : voices) {
                            if (v.getLocale().equals(Locale.US) && v.getName().toLowerCase().contains("female")) {
                                tts.setVoice(v);
                                break;
                            }
                        }
                    }
                });
            }
        }
    }

    /*
        Opens the WalkTracker app on a connected Wear OS if available.
     */
    private void startAppAtWear() {
        // A fresh single-thread executor is created for each call.
        RemoteActivityHelper remoteActivityHelper = new RemoteActivityHelper(this, Executors.newSingleThreadExecutor());

        String url = getString(R.string.uri_main_activity_at_wear);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse(url));

        remoteActivityHelper.startRemoteActivity(intent, /* targetNodeId*/ null);
    }

    /**
     * True only when consent information has been fetched and the platform reports that a privacy
     * options entry point is required.
     */
    private boolean isPrivacyOptionsRequired() {
        return consentInformation != null
                && consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /** Performs consent request (if needed and appropriate). */
    public void performConsentRequest() {
        // If app hasn't been installed long enough return early
        if(!net.ixteto.walktracker.Utils.determineLongEnoughInstalledToServeAds(this)){
            return;
        }

        // Don't allow multiple initialization of Mobile Ads
        if(isMobileAdsInitializeCalled.get()) {
            return;
        } else {
            // On a successful update, the consent form is loaded and shown if needed, and ads
            // start only when canRequestAds is then true. A failed update is only logged.
            ConsentRequestParameters params =
                    new ConsentRequestParameters.Builder().build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            consentInformation.requestConsentInfoUpdate(
                    /* activity= */ this,
                    params,
                    (ConsentInformation.OnConsentInfoUpdateSuccessListener)
                            () -> {
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                        this,
                                        loadAndShowError -> {
                                            // An error does not end the flow; canRequestAds is
                                            // still checked, because an earlier session's consent
                                            // may allow ads.
                                            if (loadAndShowError != null) {
                                                // Consent gathering failed.
                                                Log.w(TAG, String.format("%s: %s",
                                                        loadAndShowError.getErrorCode(),
                                                        loadAndShowError.getMessage()));
                                            }

                                            // Consent has been gathered.
                                            if (consentInformation.canRequestAds()) {
                                                initializeMobileAdsSdk();
                                            }
                                        }
                                );
                            },
                    (ConsentInformation.OnConsentInfoUpdateFailureListener)
                            requestConsentError -> {
                                // Consent gathering failed.
                                Log.w(TAG, String.format("%s: %s",
                                        requestConsentError.getErrorCode(),
                                        requestConsentError.getMessage()));
                            });

            // Check if you can initialize the Google Mobile Ads SDK in parallel
            // while checking for new consent information. Consent obtained in
            // the previous session can be used to request ads.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }
        }
    }

    /**
     * getAndSet returns the previous value, so the first caller sees false and proceeds, while any
     * later caller returns at once.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this.getApplicationContext());
    }

    /**
     * Replaces whatever the container holds. With addToBackstack true, Back undoes the
     * replacement. commit is asynchronous, so the fragment appears later, but currentFragment is
     * already updated.
     */
    private void openFragment(Fragment fragment, boolean addToBackstack) {
        Log.d(TAG, "openFragment: " +fragment);

        currentFragment = fragment; // Register current fragment

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        if(addToBackstack){
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Only the tab fragments are built here. The list and calendar fragments get this activity as
     * TripClickListener, so a tapped trip reaches onTripClick.
     */
    private void createFragments() {
        useOfflineMaps = SettingsUtils.parseFromPreferencesUseOfflineMaps(this);
        trackFragment = useOfflineMaps ? TrackOfflineFragment.newInstance() : TrackOsmFragment.newInstance();

        selectTripFragment = SelectTripFragment.newInstance();
        selectTripFragment.setListener(this);

        calendarFragment = CalendarFragment.newInstance();
        calendarFragment.setListener(this);

        chartsFragment = ChartsFragment.newInstance();
    }

    /**
     * A null URI is ignored. A content scheme goes to the GPX import. The scheme and host
     * configured for Wear only log an analytics event, with the host as action. Any other URI is
     * ignored.
     */
    private void handleIntentData(Uri intentFilterUri) {
        if (intentFilterUri != null) {
            String scheme = intentFilterUri.getScheme();
            String host = intentFilterUri.getHost();

            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                handleGpxImportIntent(intentFilterUri);
            } else if (getString(R.string.wear_intent_filter_scheme).equals(scheme) && getString(R.string.wear_intent_filter_host).equals(host)) {
                Analytics.logEvent(this, "Wear", host, "");
            }
        }
    }

    /**
     * Reverses onCreate's registrations on the shared managers, then calls onDestroy on each held
     * fragment and drops the reference. It stops and shuts down speech, and finally tells
     * TrackServiceManager to destroy with this context.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        // The tracking notification is also removed in onResume and on a STOPPED state.
        removeIsTrackingNotification();

        DownloadOfflineMapManager.getInstance().removeListener(this);

        trackManager.setListener(null);
        followManager.removeListener(this);
        wearComms.removeListener(this);
        Wearable.getDataClient(this).removeListener(wearComms); // Unregister the listener

        if(trackFragment!=null) {
            trackFragment.onDestroy();
            trackFragment = null;
        }

        if(selectTripFragment!=null) {
            selectTripFragment.onDestroy();
            selectTripFragment =  null;
        }

        if(showMapFragment!=null) {
            showMapFragment.setShowTripChartListener(null);
            showMapFragment.onDestroy();
            showMapFragment =  null;
        }

        if(calendarFragment!=null) {
            calendarFragment.onDestroy();
            calendarFragment =null;
        }

        if(chartsFragment!=null) {
            chartsFragment.onDestroy();
            chartsFragment =  null;
        }

        if(currentFragment !=null) {
            currentFragment.onDestroy();
            currentFragment = null;
        }

        if(tts!=null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        TrackServiceManager.getInstance().destroy(this);

        super.onDestroy();
    }

    /**
     * Re-reads the offline preference. On a change, a track fragment of the other kind is built
     * but not opened; the next Track tab selection shows it. When following and no map fragment is
     * current, the followed trip's map is opened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        removeIsTrackingNotification();

        // When e.g. going from Settings to MainActivity the offline choice could have changed
        boolean useOfflineMaps = SettingsUtils.parseFromPreferencesUseOfflineMaps(this);
        if(useOfflineMaps!=this.useOfflineMaps){
            this.useOfflineMaps = useOfflineMaps;
            trackFragment =  useOfflineMaps ? TrackOfflineFragment.newInstance() : TrackOsmFragment.newInstance();
        }

        // If it is following: check if already showing follow fragment, if not show it.
        if (followManager.isFollowing() && !(currentFragment instanceof ShowMapFragment)) {
            openShowMapFragment(followManager.getTripId());
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // The data is read from the new intent; getIntent still returns the intent that launched
        // the activity.
        super.onNewIntent(newIntent);

        // Handle data coming from import or Wear OS link
        Uri intentFilterUri = newIntent.getData();
        if(intentFilterUri!=null) {
            // Reset uri, prevents handling the same data again
            newIntent.setData(null);

            handleIntentData(intentFilterUri);
        }
    }

    private void removeIsTrackingNotification() {
        // UNSET means no tracking notification has been sent yet.
        if(trackingNotificationId != Notifications.UNSET) {
            Notifications.getInstance().removeNotification(this, trackingNotificationId);
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar actions, then lets the superclass add its own items.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each recognised action returns true to consume the click; other ids fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_wearos) {
            openInstallOpenAtWearOs();
            return true;
        } else if (id == R.id.action_settings) {
            openSettings();
            return true;
        } else if (id == R.id.action_go_to_insta) {
            Analytics.logEvent(this, "MainActivity", "onRequestGotoInstaClicked", "gotoInsta");

            // The link target comes from a string resource and opens in whatever app handles
            // ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.insta_url))));
            return true;
        } else if (id == R.id.action_go_to_fb) {
            Analytics.logEvent(this, "MainActivity", "onRequestGotoFbClicked", "gotoFB");

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.fb_url))));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void openInstallOpenAtWearOs() {
        Analytics.logEvent(this, "Wear", "openInstallOpenAtWearOs", "");

        Intent installActivityIntent = new Intent(MainActivity.this, CheckWearActivity.class);
        startActivity(installActivityIntent);
    }

    /**
     * The scheme check repeats the caller's, so the method also works when called directly. While
     * tracking, only an alert is shown. Otherwise the stream from the ContentResolver goes to
     * GpxImporter.parse. An IOException, including FileNotFoundException from openInputStream, is
     * only logged.
     */
    private void handleGpxImportIntent(Uri intentFilterUri) {
        if ((intentFilterUri != null) && ContentResolver.SCHEME_CONTENT.equals(intentFilterUri.getScheme())) {
            //Ignore new imports while tracking
            if(!trackManager.isTracking()) {
                try {
                    new GpxImporter(this).parse(this.getContentResolver().openInputStream(intentFilterUri));
                } catch (IOException e) {
                    Log.e(TAG, "handleGpxImportIntent - ", e);
                }
            } else {
                net.ixteto.walktracker.Utils.showAlert(this,
                        getString(R.string.popup_title_import_while_tracking),
                        getString(R.string.popup_message_import_while_tracking),
                        R.drawable.warning_icon,
                        net.ixteto.walktracker.Utils.ALERT_AUTO_DISMISS_DELAY
                );
            }
        }
    }

    /**
     * QUEUE_FLUSH drops anything still queued or being spoken, so only the newest message is
     * heard.
     */
    private void speak(String message) {
        if(tts!=null) {
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    /**
     * When tracking is possible, it replies with the current stats, as if the watch had asked for
     * them. Otherwise it sends the watch a message to check the phone.
     */
    public void updateWearTrackStatus(boolean trackPossible) {
        if(trackPossible) {
            onTrackStatsRequestReceived();
            return;
        }
        wearComms.fireTrackNotPossible(getString(R.string.message_check_mobile_device));
    }

     /************* Implementations **********************/

    @Override
    public void onStateChanged(TrackManager.State state, TrackManager.Origin origin) {
         Analytics.logEvent(this, "Track", "onStateChanged", state.toString() + ":" + origin.toString());

         // Print updated state
        if(trackFragment!=null) {
            trackFragment.updateGui();
        }

        switch (state){
            case TRACKING:
                // Only an automatic start appends the activity recognition explanation; a manual
                // start gets an empty suffix.
                String extraMessage = TrackManager.Origin.AUTOMATIC.equals(origin) ? getString(R.string.notification_activity_recognition_info) : "";
                // The last two arguments are icon and progress, as passed in onFollowHintReceived
                // and onMapDownloadProgress. Here -1 (no icon) and UNSET (no bar) are passed.
                trackingNotificationId = Notifications.getInstance().send(
                        this,
                        getString(R.string.notification_channel_general_id),
                        getString(R.string.notification_is_tracking_title),
                        getString(R.string.notification_is_tracking_description)+extraMessage,
                        -1,
                        Notifications.UNSET);
                break;
            case STOPPED:
                removeIsTrackingNotification();
                break;
            default:
        }
    }

    @Override
    public void onCompletedDistance(boolean displayInMiles, float distance) {
        // Builds the same text for the notification and for speech. The distance is formatted with
        // TripHelper.DISTANCE_FORMAT and followed by the miles or km unit string chosen by
        // displayInMiles.
        String onCompletedDistanceMessage = getString(R.string.message_notify_completed_distance) + " " + TripHelper.DISTANCE_FORMAT.format(distance) + " " + getString(displayInMiles ? R.string.chart_miles : R.string.chart_km);

        Notifications.getInstance().send(
                this,
                getString(R.string.notification_channel_general_id),
                getString(R.string.notification_distance_title),
                onCompletedDistanceMessage,
                -1,
                Notifications.UNSET);
        Utils.vibrate(this, new long[]{0, 500});
        speak(onCompletedDistanceMessage);
    }

    @Override
    public void onReceivedFirstLocationUpdate() {
        Utils.vibrate(this, new long[]{0, 100, 500, 100, 500, 1000});
        speak(getString(R.string.message_start_walk_nice));
    }

    /**
     * A finished hint gives the finished text with no icon and is always urgent. Otherwise the
     * hint's short text and direction icon are used. A switch from on route to off route adds a
     * vibration, prefixes the leaving-route text and forces urgency. Urgent hints go to the urgent
     * channel and are also spoken.
     */
    @Override
    public void onFollowHintReceived(final  Hint hint) {
        String followHint;
        int icon = -1;
        // The urgency is read before the finished check, so getDirectionMessage is used even for a
        // finished hint.
        boolean urgent = hint.getDirectionMessage().isUrgent();

        if(hint.isFinished()) {
            followHint = getString(R.string.notification_follow_finished_message);
            urgent=true;
        } else {
            followHint = hint.getDirectionMessage().getShortText();
            icon = FollowUtils.retrieveDirectionIconResourceId(hint.getDirectionMessage().getDirection());

            // Changes to off route position
            if(!hint.isOnroute() && previousOnRoute) {
                Utils.vibrate(this, new long[]{0, 10, 20, 10, 20, 10});
                followHint = getString(R.string.notification_follow_left_route) + " " + followHint;
                urgent = true;
            }
        }
        // Updated for finished hints as well, so the next follow session starts from the last
        // state seen.
        previousOnRoute = hint.isOnroute();

        // Each send overwrites the stored id, so onFollowStopped removes only the latest follow
        // notification.
        followNotificationId = Notifications.getInstance().send(
                this,
                getString(urgent ? R.string.notification_channel_following_urgent_id : R.string.notification_channel_following_id),
                getString(R.string.notification_follow_title),
                followHint,
                icon,
                Notifications.UNSET);

        if(urgent) {
            speak(followHint);
        }
    }

    /**
     * The id is not reset to UNSET here, so a later stop removes the same id again.
     */
    @Override
    public void onFollowStopped() {
        // Remove notification when present
        if(followNotificationId!=Notifications.UNSET) {
            Notifications.getInstance().removeNotification(this, followNotificationId);
        }
    }

    @Override
    public void onMapDownloadProgress(Map map, int percentualProgress) {
        // Below 100 the downloading text is used, and from 100 up the downloaded text, each
        // formatted with the map name. For example, 42 shows the downloading text with the
        // progress bar at 42.
        String desc = String.format(getString((percentualProgress < 100) ? R.string.message_downloading_map : R.string.message_downloaded_map), map.getName());
        Notifications.getInstance().send(
                this,
                getString(R.string.notification_channel_offline_maps_id),
                getString(R.string.notification_offline_maps_title),
                desc,
                -1,
                percentualProgress);
    }

    private void showOfflineMapDownloadedAlert(String message) {
        // Skips the alert when the activity is already finishing.
        if (!isFinishing()) {
            net.ixteto.walktracker.Utils.showAlert(this, getString(R.string.title_offline_maps),  message, R.drawable.icon_information);
        }
    }

    /**
     * Stores the map file and name in preferences, and the alert text asks for a restart.
     * runOnUiThread puts the alert on the main thread, whichever thread calls this.
     */
    @Override
    public void onMapDownloaded(Map map) {
        SettingsUtils.putToPreferencesOfflineMapLocation(MainActivity.this, map.getLocalFile());
        SettingsUtils.putToPreferencesOfflineMapFriendlyName(MainActivity.this, map.getName());
        // Alert user to restart the application
        String message = String.format(getString(R.string.message_downloaded_map), map.getName())+"\n\n"+getString(R.string.message_downloaded_map_restart);
        this.runOnUiThread(() -> showOfflineMapDownloadedAlert(message));

        Analytics.logEvent(this, "MapsOffline", "onMapDownloaded", map.getName());
    }

    @Override
    public void onTrackStatsRequestReceived() {
        // Builds the details from the live track state and stored points, then sends the tracking
        // flag, short duration, speed and distance to the watch.
        TripDetails tripDetails = TripUtil.createTripDetails(this, trackManager, pointsDataSource);
        wearComms.fireTrackStats(trackManager.isTracking(), tripDetails.getDurationShortString(), tripDetails.getSpeed(), tripDetails.getDistance());
    }

    @Override
    public void onTrackTransferRequestReceived() {
        // Guards against a call arriving before onCreate has assigned followManager.
        if(followManager!=null) {
            followManager.transferTrack();
        }
    }

    @Override
    public void onTrackStartRequestReceived() {
        Log.d(TAG, "onTrackStartRequestReceived");

        // The track service is started before startTrip, which uses the tracking settings from
        // preferences and a MANUAL origin.
        TrackServiceManager.getInstance().startTrackService(this);
        TrackingSettings trackingSettings = SettingsUtils.getTrackingSettings(this);
        TrackManager.getInstance().startTrip(trackingSettings, TrackManager.Origin.MANUAL);
    }

    @Override
    public void onTrackStopRequestReceived() {
        Log.d(TAG, "onTrackStopRequestReceived");

        // A watch stop request is recorded as a MANUAL stop.
        TrackManager.getInstance().stopTrip(TrackManager.Origin.MANUAL);
    }

    @Override
    public void onAvailableMapsAtWearReceived(final String downloadUrl, final ArrayList<String> maps) {
        // Ignore, no action needed
    }

    @Override
    public void onTripClick(final Trip trip) {
        // Null trips are ignored.
        if(trip!=null) {
            openShowMapFragment(trip.getId());
        }
    }

    /**
     * The trip id is stored under the "TRIP_ID" key in the fragment's arguments, and the fragment
     * is opened on the back stack.
     */
    private void showTripSpecificFragment(Fragment fragment, int tripId) {
        // Pass the selected trip id to the new fragment
        Bundle args = new Bundle();
        args.putInt("TRIP_ID", tripId);
        fragment.setArguments(args);

        openFragment(fragment, true);
    }

    /**
     * A matching existing map fragment is reused. A null one, or one whose offline kind differs
     * from the preference, is replaced; for example, with offline true and an OSM fragment held, a
     * new offline fragment is made. The chart listener is set again on each call.
     */
    private void openShowMapFragment(int tripId) {
        boolean offline = SettingsUtils.parseFromPreferencesUseOfflineMaps(this);
        // Init show trip fragment if not yet available, or if settings changed (onResume has
        // updated useOfflineMaps already, so the fragment's own kind is compared)
        if (showMapFragment == null || (showMapFragment instanceof ShowMapOfflineFragment) != offline) {
            showMapFragment =  offline ? ShowMapOfflineFragment.newInstance() : ShowMapOsmFragment.newInstance();
        }
        showMapFragment.setShowTripChartListener(this);
        useOfflineMaps = offline;

        // Pass the selected trip id to the new fragment
        showTripSpecificFragment(showMapFragment, tripId);
    }

    @Override
    public void onShowChart(int tripId) {
        // A new chart fragment is made for every request, so each one gets its own trip id.
        showTripSpecificFragment(TripChartFragment.newInstance(), tripId);
    }

    @Override
    public void onMapDownloadStart(Map map) {
        // Ignore, no action needed
    }

    @Override
    public void onUpdateSyncMapsRequestReceived() {
        // Ignore, no action needed on Android
    }

    @Override
    public void onStartSyncMapsRequestReceived() {
        // Map sync starts only when neither tracking nor following. FLAG_ACTIVITY_NO_HISTORY keeps
        // the sync screen out of the back stack; when busy, a toast is shown unless the activity
        // is finishing.
        if(!trackManager.isTracking() && !followManager.isFollowing()) { // Don't map Sync or do anything else when busy with tracking or following
            Analytics.logEvent(this, "Wear", "StartSyncMapsRequest", "");

            Intent mapSyncWearOsActivityIntent = new Intent(MainActivity.this, MapSyncWearOsActivity.class);
            mapSyncWearOsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); // Don't keep the activity in the history stack
            startActivity(mapSyncWearOsActivityIntent);
        } else {
            if(!isFinishing()) {
                Toast.makeText(this, getString(R.string.message_map_sync_busy), Toast.LENGTH_LONG).show();
            }
        }
    }
}
