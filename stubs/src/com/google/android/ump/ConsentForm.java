// Stand-in for the User Messaging Platform: the consent form is never shown; only its dismissal
// callback type is used.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
