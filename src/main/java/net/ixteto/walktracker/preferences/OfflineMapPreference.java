/*
 * Displays the offline map name stored under this preference's key in a large text view, falling
 * back to a "not set" string. The preference registers itself with the default SharedPreferences
 * so that later changes to that key update the text in place.
 */
package net.ixteto.walktracker.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import net.ixteto.walktracker.R;

public class OfflineMapPreference extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Null until the first bind, which is why onSharedPreferenceChanged checks it before use.
     */
    private TextView messageTextView;

    public OfflineMapPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_offline_map);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        messageTextView = (TextView) holder.findViewById(R.id.messageTextView);
        messageTextView.setTextAppearance(android.R.style.TextAppearance_Large);

        // Get reference to preferences
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // A missing or empty value shows the not-set placeholder instead of blank text.
        String currentOfflineMapName = sharedPreferences.getString(getKey(),null);
        if (currentOfflineMapName == null || currentOfflineMapName.isEmpty())
            currentOfflineMapName = getContext().getString(R.string.pref_offlineMapFriendlyName_notset);
        messageTextView.setText(currentOfflineMapName);

        // Runs on every bind. The preferences hold only a weak reference to the listener, so
        // updates arrive only while this Preference object is reachable elsewhere.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes to this preference's own key are shown. Here the stored value is used as
        // is, without the not-set fallback applied at bind time.
        if (key != null && key.equals(getKey()) && messageTextView != null)
            messageTextView.setText(sharedPreferences.getString(getKey(),null));
    }
}
