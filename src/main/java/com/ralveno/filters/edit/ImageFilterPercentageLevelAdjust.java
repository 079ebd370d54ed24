/*
 * Builds a 256-entry tone curve from the two percentages and applies it to every channel with
 * Core.LUT.
 */
package com.ralveno.filters.edit;

import com.cyvirix.filters.core.node.Junction;
import com.cyvirix.utils.ImageConverter;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Levels given as percentages: the tone at the input level (second) goes to the output level
 * (first), black and white stay, and the tones between follow two straight lines.
 */
public class ImageFilterPercentageLevelAdjust extends BgrFilter {

    @Override
    Mat process(Mat bgr) {
        Junction levels = (Junction) item;
        float in = levels.getSecond().getValue() * 2.55f;
        float out = levels.getFirst().getValue() * 2.55f;
        byte[] tones = new byte[256];
        for (int i = 0; i < 256; i++) {
            // in is the knee of the curve; when in is 0, only black goes to out, which avoids a
            // division by zero. With in 127.5 and out 191.25, 100 maps to 150 and 200 maps to
            // 227.5, rounded to 228.
            float v = i <= in ? (in == 0 ? out : i * out / in) : out + (i - in) * (255 - out) / (255 - in);
            tones[i] = (byte) ImageConverter.clamp(Math.round(v));
        }
        Mat table = new Mat(1, 256, CvType.CV_8U);
        table.put(0, 0, tones);
        Core.LUT(bgr, table, bgr);
        table.release();
        return bgr;
    }
}
