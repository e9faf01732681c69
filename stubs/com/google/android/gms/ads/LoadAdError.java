// Stand-in for Google Mobile Ads LoadAdError (not served here): the error every load ends with here (no fill).
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error of every load: there is no ad service, so there is no ad to fill the request. */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill: no ad service here");
    }

    public String getMessage() {
        return message;
    }

    public ResponseInfo getResponseInfo() {
        // This gives a fresh empty ResponseInfo every time; the real method may return null.
        return new ResponseInfo();
    }

    @Override
    public String toString() {
        return "LoadAdError(code=" + code + ", message=" + message + ")";
    }
}
