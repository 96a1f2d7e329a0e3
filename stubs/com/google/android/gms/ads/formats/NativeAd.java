// Stand-in for the ads SDK (Google Mobile Ads): a native ad and its image asset. No ad is ever
// loaded here, so nothing makes one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
