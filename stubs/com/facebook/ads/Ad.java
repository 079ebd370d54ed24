// Stand-in for the ad network SDK: an ad that never loads.
package com.facebook.ads;

public interface Ad {
}
