// Stand-in for UMP ConsentForm (not served here): only the dismissal listener that the app passes.
package com.google.android.ump;

/**
 * There is no show method here, unlike the real interface.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
