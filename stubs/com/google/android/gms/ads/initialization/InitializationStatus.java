// Stand-in for Google Mobile Ads InitializationStatus (not served here): handed to the completion listener.
package com.google.android.gms.ads.initialization;

/**
 * There is no getAdapterStatusMap here, unlike the real interface.
 */
public interface InitializationStatus {
}
