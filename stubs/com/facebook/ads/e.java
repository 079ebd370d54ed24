// Stand-in for the ad network SDK: banner sizes (c: the standard banner).
package com.facebook.ads;

public class e {
    public static final e c = new e();
}
