// Stand-in for UMP ConsentInformation (not served here): an update succeeds with consent not required.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    static final ConsentInformation INSTANCE = new ConsentInformation();

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        /**
         * OBTAINED (3) is missing here; the real class also defines it.
         */
        public static final int REQUIRED = 2;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private volatile int consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    /** Completes on the main thread: the status becomes NOT_REQUIRED and the success listener runs. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                consentStatus = ConsentStatus.NOT_REQUIRED;
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    /** True once an update has found that consent is not required. */
    public boolean canRequestAds() {
        // The real method is also true once consent is OBTAINED; here only NOT_REQUIRED counts.
        return consentStatus == ConsentStatus.NOT_REQUIRED;
    }
}
