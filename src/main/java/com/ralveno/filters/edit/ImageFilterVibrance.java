/*
 * Scales each pixel's distance from its luma by a per-pixel factor, in place. Negative slider
 * values pull colours towards grey instead.
 */
package com.ralveno.filters.edit;

import com.cyvirix.filters.core.node.Origin;
import com.cyvirix.utils.ImageConverter;

import org.opencv.core.Mat;

/**
 * Vibrance: a saturation change (slider -100..100, as SaturationFilter's) weighted towards the
 * weakly saturated pixels, so colours that are already strong change least.
 */
public class ImageFilterVibrance extends BgrFilter {

    @Override
    Mat process(Mat bgr) {
        float amount = ((Origin) item).getSource().getValue() / 100f;
        byte[] pixels = new byte[(int) bgr.total() * bgr.channels()];
        bgr.get(0, 0, pixels);
        for (int i = 0; i < pixels.length; i += 3) {
            int b = pixels[i] & 255, g = pixels[i + 1] & 255, r = pixels[i + 2] & 255;
            int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
            // When max equals min the factor is 1 + amount, and when they span 0..255 it is 1. At
            // amount 0.5 these give 1.5 and 1.
            float saturation = 1 + amount * (1 - (max - min) / 255f);
            float luma = 0.299f * r + 0.587f * g + 0.114f * b;
            // Example: r 200, g 100, b 100 at amount 0.5 gives a factor ≈ 1.30 and luma ≈ 129.9.
            // Red becomes about 221, and green and blue about 91.
            pixels[i] = (byte) ImageConverter.clamp(Math.round(luma + (b - luma) * saturation));
            pixels[i + 1] = (byte) ImageConverter.clamp(Math.round(luma + (g - luma) * saturation));
            pixels[i + 2] = (byte) ImageConverter.clamp(Math.round(luma + (r - luma) * saturation));
        }
        bgr.put(0, 0, pixels);
        return bgr;
    }
}
