// Stand-in for the ads SDK (Google Mobile Ads): an ad request, which carries nothing here.
package com.google.android.gms.ads;

public class AdRequest {

    /** The answer to every load: the ad service has no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
