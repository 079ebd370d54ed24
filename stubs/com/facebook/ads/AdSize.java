// Stand-in for the ad network SDK: banner sizes (BANNER_HEIGHT_50: the standard banner).
package com.facebook.ads;

public class AdSize {
    /**
     * Holds no size here; the SDK's BANNER_HEIGHT_50 has a height of 50.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
