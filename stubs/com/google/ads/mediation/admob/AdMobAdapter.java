// Stand-in for the AdMob mediation adapter (not served here): only the class the app names for its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
