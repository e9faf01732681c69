// Stand-in for Firebase Remote Config settings (not served here): the app builds them with no options.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    /**
     * This builder has no setters, unlike Firebase's, which can set the fetch timeout and the
     * minimum fetch interval.
     */
    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
