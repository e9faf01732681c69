// Stand-in for Firebase Crashlytics (not served here): reports go to android.util.Log and nowhere else.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * The real SDK keeps log lines for the next crash report; here each line goes straight to
     * logcat at debug level.
     */
    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public void setCustomKey(String key, long value) {
        Log.d(TAG, key + " = " + value);
    }

    public void setUserId(String id) {
        Log.d(TAG, "userId = " + id);
    }
}
