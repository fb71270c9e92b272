/*
 * Adds no behavior to Preference beyond setting the promo_rate_me layout, which the preference
 * framework inflates for this entry.
 */
package net.ixteto.walktracker.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import net.ixteto.walktracker.R;

public class PromoPreferenceRateMe extends Preference {

    public PromoPreferenceRateMe(Context context, AttributeSet attrs) {
        super(context,attrs);
        setLayoutResource(R.layout.promo_rate_me);
    }
}
