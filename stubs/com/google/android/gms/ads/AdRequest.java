// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): the placeholder ads are
// not targeted, so nothing the app sets on it is kept; no network calls.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    public static class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
