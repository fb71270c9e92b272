// Stand-in for the User Messaging Platform: the consent info update always succeeds without a
// form; no consent is ever obtained, so ads may not be requested, and privacy options are not
// required.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED,
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
            OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
        onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
    }

    /** No form is ever shown, so consent is never obtained and this grants nothing. */
    public boolean canRequestAds() {
        return false;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
