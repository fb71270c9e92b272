/*
 * Adds no behavior to Preference beyond setting the preference_wearos layout, which the preference
 * framework inflates for this entry.
 */
package net.ixteto.walktracker.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import net.ixteto.walktracker.R;

public class InstallAtWearOsPreference extends Preference {
    public InstallAtWearOsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_wearos);
    }

}
