// Stand-in for OpenCV 2.4's image I/O class, gone in 4.x: hands on to Imgcodecs.
package org.opencv.highgui;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class Highgui {
    public static final int CV_LOAD_IMAGE_UNCHANGED = Imgcodecs.IMREAD_UNCHANGED;
    public static final int CV_LOAD_IMAGE_COLOR = Imgcodecs.IMREAD_COLOR;
    public static final int CV_LOAD_IMAGE_GRAYSCALE = Imgcodecs.IMREAD_GRAYSCALE;

    /** A null path reads as a missing file: an empty Mat. */
    public static Mat imread(String filename, int flags) {
        return filename == null ? new Mat() : Imgcodecs.imread(filename, flags);
    }

    public static boolean imwrite(String filename, Mat img) {
        return Imgcodecs.imwrite(filename, img);
    }
}
