// Stand-in for Google Mobile Ads ResponseInfo (not served here): describes an answer that never came from a server.
package com.google.android.gms.ads;

public class ResponseInfo {

    ResponseInfo() {
    }

    @Override
    public String toString() {
        return "ResponseInfo(no ad service here)";
    }
}
