/*
 * Keeps only the detail finer than the kernel taken from the reference value, so flat areas come
 * out grey.
 */
package com.ralveno.filters.edit;

import com.cyvirix.filters.core.node.Reference;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * High pass: the image minus its blurred copy (radius from the reference range), around mid grey.
 */
public class ImageFilterHighPass extends BgrFilter {

    @Override
    Mat process(Mat bgr) {
        int k = kernel(((Reference) item).getReference().getValue());
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(bgr, blurred, new Size(k, k), 0);
        // Saturated bgr − blurred + 128: flat areas give 128, and a pixel of 150 over a blurred
        // 140 gives 138.
        Core.addWeighted(bgr, 1, blurred, -1, 128, bgr);
        blurred.release();
        return bgr;
    }
}
