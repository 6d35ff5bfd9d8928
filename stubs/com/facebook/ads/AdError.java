// Stand-in for Facebook Audience Network (com.facebook.ads.AdError): the error a stand-in
// reports when a test sets AudienceNetworkAds.failLoads. No network calls.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill (stand-in, set by AudienceNetworkAds.failLoads)");

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        // errorCode is dropped here, unlike the SDK's AdError, which returns it from
        // getErrorCode().
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
