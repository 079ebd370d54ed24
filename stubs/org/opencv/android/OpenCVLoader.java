// Stand-in for OpenCV's Android loader: loads the desktop OpenCV natives that the openpnp jar
// carries for this machine.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        nu.pattern.OpenCV.loadLocally();
        // Always true here; Android's initDebug returns false when loading fails.
        return true;
    }
}
