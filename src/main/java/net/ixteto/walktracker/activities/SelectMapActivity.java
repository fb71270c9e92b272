/*
 * Lets the user pick a map and returns it to the activity that started this one for a result. The
 * layout holds a SelectMapFragment. onCreate looks it up and registers this activity as its
 * listener, so a pick comes back through onMapSelected. That method packs the map's name and local
 * file into the result Intent and finishes. Back presses first go to the fragment's child back
 * stack, so nested browsing unwinds one step at a time.
 */
package net.ixteto.walktracker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import net.ixteto.Utils;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.domain.Map;
import net.ixteto.walktracker.fragments.SelectMapFragment;

public class SelectMapActivity extends FragmentActivity implements SelectMapFragment.MapSelectedListener {
    private static final String TAG = SelectMapActivity.class.getSimpleName();

    /**
     * SettingsActivity.onActivityResult reads these keys. The name is stored as a String and the
     * location as whatever getLocalFile returns.
     */
    public static final String INTENT_RESULT_LOCAL_FILE_FRIENDLY_NAME = "INTENT_RESULT_LOCAL_FILE_FRIENDLY_NAME";
    public static final String INTENT_RESULT_LOCAL_FILE_LOCATION      = "INTENT_RESULT_LOCAL_FILE_LOCATION";

    private SelectMapFragment fragment   = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Support for 'edge-to-edge'
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        EdgeToEdge.enable(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_map);

        Utils.applyWindowInsetsListener(findViewById(R.id.rootLayout), null);

        FragmentManager fm = getSupportFragmentManager();
        // The lookup only succeeds after setContentView has inflated the layout that declares this
        // fragment id.
        fragment = (SelectMapFragment)fm.findFragmentById(R.id.select_map_fragment_id);

        if(null!=fragment) {
            fragment.setMapSelectedListener(this);
        }
    }

    /**
     * Return the selected map to the activity that started this activity
     */
    @Override
    public void onMapSelected(Map map) {
        Intent returnIntent = new Intent();
        // A null map still yields RESULT_OK, but with no extras. SettingsActivity then finds
        // nothing to read and stores nothing.
        if(null!=map) {
            returnIntent.putExtra(INTENT_RESULT_LOCAL_FILE_FRIENDLY_NAME, map.getName());
            returnIntent.putExtra(INTENT_RESULT_LOCAL_FILE_LOCATION, map.getLocalFile());
        }
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Back-button handling
     */
    @Override
    public void onBackPressed() {
        // The activity finishes only when the child back stack has nothing left to pop. Otherwise
        // popBackStackImmediate undoes one child step and the activity stays open.
        if (fragment != null && fragment.getView() != null
                && !fragment.getChildFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }
}
