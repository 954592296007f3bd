/*
 * Stand-in for the ad service's request (Google Mobile Ads): it carries nothing, as AdView loads
 * no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
