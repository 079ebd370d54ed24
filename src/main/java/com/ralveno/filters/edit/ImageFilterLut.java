/*
 * Loads the table image on every call and derives its level count and tile grid from its size.
 * Each pixel is then rewritten from the tile cell its quantised channels select. An unreadable
 * table leaves the image unchanged.
 */
package com.ralveno.filters.edit;

import android.util.Log;

import com.cyvirix.filters.core.node.Label;

import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;

/**
 * Colour grading through a lookup-table image named by the item's value (absolute if it starts
 * with "/", else under the resources path): n*n tiles of n*n pixels for n levels per channel (512 x
 * 512 holds 64), blue choosing the tile (row by row), red the column and green the row in it.
 */
public class ImageFilterLut extends BgrFilter {

    @Override
    Mat process(Mat bgr) {
        Mat lut = Highgui.imread(resourceFile(((Label) item).getValue()), Highgui.CV_LOAD_IMAGE_COLOR);
        if (lut.empty()) {
            Log.e("ImageFilterLut", "Unable to read the lookup table");
            return bgr;
        }
        // The pixel count is levels cubed: 512 × 512 = 262144 gives 64 levels, and 512 / 64 gives
        // 8 tiles per row.
        int levels = (int) Math.round(Math.cbrt((double) lut.cols() * lut.rows()));
        int tilesPerRow = lut.cols() / levels;
        byte[] table = new byte[(int) lut.total() * 3];
        lut.get(0, 0, table);
        byte[] pixels = new byte[(int) bgr.total() * bgr.channels()];
        bgr.get(0, 0, pixels);
        for (int i = 0; i < pixels.length; i += 3) {
            // Rounds 0..255 onto 0..levels-1: at 64 levels, 128 becomes 32 and 255 becomes 63.
            int b = ((pixels[i] & 255) * (levels - 1) + 127) / 255;
            int g = ((pixels[i + 1] & 255) * (levels - 1) + 127) / 255;
            int r = ((pixels[i + 2] & 255) * (levels - 1) + 127) / 255;
            int x = b % tilesPerRow * levels + r;
            // Blue 10 with 8 tiles per row lands in tile column 2, row 1, so the cell is at x =
            // 128 + r, y = 64 + g.
            int y = b / tilesPerRow * levels + g;
            int at = (y * lut.cols() + x) * 3;
            pixels[i] = table[at];
            pixels[i + 1] = table[at + 1];
            pixels[i + 2] = table[at + 2];
        }
        bgr.put(0, 0, pixels);
        lut.release();
        return bgr;
    }
}
