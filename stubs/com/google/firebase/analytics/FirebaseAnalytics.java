// Stand-in for Firebase Analytics (not served here): events are accepted and dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String VIEW_PROMOTION = "view_promotion";
    }

    public static class Param {
        public static final String PROMOTION_ID = "promotion_id";
        public static final String PROMOTION_NAME = "promotion_name";
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Neither the name nor the bundle is read, so nothing checks event or parameter names here, as
     * the real SDK does.
     */
    public void logEvent(String name, Bundle params) {
    }
}
