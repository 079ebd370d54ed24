// Stand-in for the ad network SDK: the interstitial listener (a: loaded; b..e: shown, dismissed,
// clicked, impression).
package com.facebook.ads;

public interface InterstitialAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
