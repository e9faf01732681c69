// Stand-in for Google Analytics v3 EasyTracker (not served here): hits are accepted and dropped.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The value is dropped here; the real tracker keeps it for the hits it sends later.
     */
    public void set(String key, String value) {
    }

    public void send(Map<String, String> hit) {
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
