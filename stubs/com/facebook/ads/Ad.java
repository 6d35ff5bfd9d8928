// Stand-in for Facebook Audience Network (com.facebook.ads.Ad): what every ad of the stand-in
// has. No network calls.
package com.facebook.ads;

public interface Ad {

    /**
     * Declares only destroy(), unlike the SDK's Ad, which also has getPlacementId().
     */
    void destroy();
}
