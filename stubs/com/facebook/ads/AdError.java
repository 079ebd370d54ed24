// Stand-in for the ad network SDK: the error reported when no ad can be served.
package com.facebook.ads;

public class AdError {
    /**
     * Carries no code or message here; the SDK's NO_FILL carries both an error code and a message.
     */
    public static final AdError NO_FILL = new AdError();
}
