/*
 * Checks whether a wiki article exists for a finished trip, then either offers to open it or shows
 * a wizard for writing one. onCreate hands the trip extras to the WikiWizardFragment and, if the
 * network is up, starts QueryArticleInWikiTask with the trip name. The task calls back
 * onQueryArticleInWikiResult. If the article is found, an OK/Cancel dialog appears whose buttons
 * both finish the activity; if not, the fragment's wizard is turned on. Without a network an alert
 * is shown whose callback finishes the activity.
 */
package net.ixteto.walktracker.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.EdgeToEdge;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import net.ixteto.Utils;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.fragments.MyDialogFragment;
import net.ixteto.walktracker.fragments.WikiWizardFragment;
import net.ixteto.walktracker.tasks.QueryArticleInWikiTask;

public class WikiWizardActivity extends FragmentActivity implements QueryArticleInWikiTask.QueryArticleInWikiListener  {
    private static final String TAG = WikiWizardActivity.class.getSimpleName();

    /**
     * These are keys for the trip data passed in by the caller. This activity reads only
     * INTENT_TRIP_NAME itself and hands the whole bundle to the fragment.
     */
    public static final String INTENT_TRIP_NAME                      = "INTENT_TRIP_NAME";
    public static final String INTENT_TRIP_DISTANCE                  = "INTENT_TRIP_DISTANCE";
    public static final String INTENT_TRIP_DISTANCE_CAT              = "INTENT_TRIP_DISTANCE_CAT";
    public static final String INTENT_TRIP_DURATION                  = "INTENT_TRIP_DURATION";
    public static final String INTENT_TRIP_SPEED_AVERAGE             = "INTENT_TRIP_SPEED_AVERAGE";
    public static final String INTENT_TRIP_SPEED_AVERAGE_CAT         = "INTENT_TRIP_SPEED_AVERAGE_CAT";
    public static final String INTENT_TRIP_FILE_GPX                  = "INTENT_TRIP_FILE_GPX";
    public static final String INTENT_TRIP_ENDPOINT_TIME             = "INTENT_TRIP_ENDPOINT_TIME";
    public static final String INTENT_TRIP_ENDPOINT_FRIENDLY_NAME    = "INTENT_TRIP_ENDPOINT_FRIENDLY_NAME";

    /**
     * Holds the current alert so showAlert can dismiss it before showing another.
     */
    private MyDialogFragment alertDialog = null;

    private WikiWizardFragment fragment             = null;
    
    /**
     * Set in onCreate and reused when the user accepts the dialog, so the page opened is built
     * from this name, not from the title the task reports.
     */
    private String tripName;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Support for 'edge-to-edge'
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wiki_wizard);

        Utils.applyWindowInsetsListener(findViewById(R.id.rootLayout), null);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        // With no extras the fragment gets no data and no query runs; the activity stays on its
        // bare layout.
        if(null!=extras) {
            FragmentManager fm = getSupportFragmentManager();
            fragment = (WikiWizardFragment)fm.findFragmentById(R.id.wiki_wizard_fragment_id);
            
            if(null!=fragment) {
                fragment.setBundle(extras);

                // Both the query and the alert are skipped when the fragment isn't found, and the
                // result handler later calls fragment.enableWizard.
                if (net.ixteto.walktracker.Utils.haveNetworkConnection(this, true)) {
                    tripName = extras.getString(INTENT_TRIP_NAME);

                    QueryArticleInWikiTask task = new QueryArticleInWikiTask(this, this,
                            getString(R.string.wiki_api_url), tripName);
                    // THREAD_POOL_EXECUTOR lets the query run in parallel with other AsyncTasks
                    // instead of queuing on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Analytics.logEvent(this, "Wiki", "NO NETWORK", "");

                    showAlert(getString(R.string.wiki_no_network_alert_title),
                            getString(R.string.wiki_no_network_alert_description),
                            R.drawable.warning_icon);
                }
            }
        } else {
            Log.e(TAG, "Bundle is NULL.");
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike SelectMapActivity, a missing fragment or fragment view also finishes the
        // activity. Otherwise a pop of the child back stack takes precedence.
        if (fragment == null || fragment.getView() == null
                || !fragment.getChildFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }

    // --- Error handling ---

    private void showAlert(String title, String message, int iconImageResourceId) {
        if(null!=alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // The passed callback finishes the activity, since without a network there is nothing
        // further to show.
        this.alertDialog = net.ixteto.walktracker.Utils.showAlert(this, title, message, iconImageResourceId, 0L, () -> finish());
    }

    // --- Show Wiki ---

    private void visitWikiArticle(String wikiArticle) {
        Analytics.logEvent(this, "Wiki", "VISIT", wikiArticle);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // The article name is appended to the base URL as given, with no encoding applied here.
        browserIntent.setData(Uri.parse(getString(R.string.wiki_article_url) + wikiArticle));
        startActivity(browserIntent);
    }

    // --- QueryArticleInWikiTask.QueryArticleInWikiListener ---

    @Override
    public void onQueryArticleInWikiResult(String articleTitle, boolean found) {
        // Both buttons finish, so the activity closes whatever the choice. OK first opens the
        // article in a browser.
        if(found) {
            net.ixteto.walktracker.Utils.showOkCancel(this,
                    R.drawable.icon_information,
                    getString(R.string.popup_visit_walktracker_wiki_title),
                    getString(R.string.popup_visit_walktracker_wiki_message),
                    true,
                    () -> {
                        // OK
                        visitWikiArticle(tripName);
                        
                        finish();
                    }, 
                    () -> {
                        // Cancel
                        Log.d(TAG, "DialogGoToWikiListener - 'No'-button clicked");
    
                        finish();
                    }
            );
        } else {
            // The article does not exist in the wiki yet, so show the wizard
            Analytics.logEvent(this, "Wiki", "SHOW WIZARD", articleTitle);

            fragment.enableWizard();
        }
    }

    @Override
    public void onNoNetworkConnection() {
        // This only logs. The alert for a missing network comes from the check in onCreate, not
        // from here.
        Log.d(TAG, "QueryArticleInWikiTask.QueryArticleInWikiListener - onNoNetworkConnection");
    }
}
