// Stand-in for Google Analytics v3 field names (not served here).
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
}
