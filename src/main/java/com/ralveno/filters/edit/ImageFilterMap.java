/*
 * Replaces each BGR pixel in place with three table entries selected by its integer luma.
 */
package com.ralveno.filters.edit;

import com.cyvirix.filters.core.node.NamedTable;
import com.cyvirix.utils.ImageConverter;

import org.opencv.core.Mat;

/**
 * Colour map: each pixel's tone (luma 0..255) picks its new colour from the 768-entry table, three
 * blocks of 256 for B, G and R in the order of the BGR Mat, as ImageFilterBin reads its table.
 */
public class ImageFilterMap extends BgrFilter {

    @Override
    Mat process(Mat bgr) {
        int[] table = ((NamedTable) item).getTable();
        byte[] pixels = new byte[(int) bgr.total() * bgr.channels()];
        bgr.get(0, 0, pixels);
        for (int i = 0; i < pixels.length; i += 3) {
            // The weights 114, 587 and 299 sum to 1000, so white gives exactly 255 and the index
            // stays within 0..255. The table therefore needs at least 768 entries.
            int tone = (114 * (pixels[i] & 255) + 587 * (pixels[i + 1] & 255) + 299 * (pixels[i + 2] & 255)) / 1000;
            // All three blocks are indexed by the same tone, so pixels of equal luma always get
            // the same colour.
            pixels[i] = (byte) ImageConverter.clamp(table[tone]);
            pixels[i + 1] = (byte) ImageConverter.clamp(table[256 + tone]);
            pixels[i + 2] = (byte) ImageConverter.clamp(table[512 + tone]);
        }
        bgr.put(0, 0, pixels);
        return bgr;
    }
}
