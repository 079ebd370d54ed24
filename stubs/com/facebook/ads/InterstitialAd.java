// Stand-in for the ad network SDK: an interstitial with no ad to serve. loadAd() reports an
// error to the listener; b() and show() show nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Called at once on the caller's thread; the SDK reports the load result asynchronously.
        if (listener != null) listener.onError(this, AdError.NO_FILL);
    }

    public void b() {
    }

    public void show() {
    }
}
