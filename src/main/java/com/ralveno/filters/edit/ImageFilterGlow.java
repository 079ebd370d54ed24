/*
 * Builds a blurred copy, then applies the screen blend in place on bgr through three inversions
 * and a scaled multiply.
 */
package com.ralveno.filters.edit;

import com.cyvirix.filters.model.CountFilter;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Glow: a copy blurred by the count as radius, screened over the image, so it only brightens.
 */
public class ImageFilterGlow extends BgrFilter {

    @Override
    Mat process(Mat bgr) {
        int k = kernel(((CountFilter) item).getCount());
        Mat glow = new Mat();
        Imgproc.GaussianBlur(bgr, glow, new Size(k, k), 0);
        // screen: 255 - (255 - image) * (255 - glow) / 255
        Core.bitwise_not(glow, glow);
        Core.bitwise_not(bgr, bgr);
        // Example: image 100 and glow 200 give 155 × 55 / 255 ≈ 33, which the next inversion turns
        // into 222.
        Core.multiply(bgr, glow, bgr, 1 / 255.0);
        Core.bitwise_not(bgr, bgr);
        glow.release();
        return bgr;
    }
}
