// Stand-in for the ads SDK (Google Mobile Ads): no ad service is rebuilt here, so every load
// answers with no ad. This is the listener that hears about it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
