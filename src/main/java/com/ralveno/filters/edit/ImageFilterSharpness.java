/*
 * Unsharp-masks the frame in place with a fixed radius of 3, scaled up on the full-resolution
 * path.
 */
package com.ralveno.filters.edit;

import com.cyvirix.filters.core.node.Value;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Sharpen by unsharp mask: the image plus value/100 times its difference from a blurred copy.
 */
public class ImageFilterSharpness extends BgrFilter {

    @Override
    Mat process(Mat bgr) {
        float amount = ((Value) item).getValue().getValue() / 100f;
        Mat blurred = new Mat();
        int k = kernel(3);
        Imgproc.GaussianBlur(bgr, blurred, new Size(k, k), 0);
        // Example at amount 0.5: pixel 120 over a blurred 100 gives 180 − 50 = 130, saturated to 8
        // bits.
        Core.addWeighted(bgr, 1 + amount, blurred, -amount, 0, bgr);
        blurred.release();
        return bgr;
    }
}
