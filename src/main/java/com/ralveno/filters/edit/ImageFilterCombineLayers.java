/*
 * Reads the layer through resourceFile on every call and frees it after the blend, so nothing is
 * kept between frames.
 */
package com.ralveno.filters.edit;

import com.cyvirix.filters.core.node.Slot;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Combines the image with the layer file given by layerFile (absolute if it starts with "/", else
 * under the resources path), scaled to the image, the layer weighing primary percent.
 */
public class ImageFilterCombineLayers extends BgrFilter {

    @Override
    Mat process(Mat bgr) {
        Slot slot = (Slot) item;
        Mat layer = Highgui.imread(resourceFile(slot.getLayerFile()), Highgui.CV_LOAD_IMAGE_COLOR);
        // Stretched to the image size because addWeighted needs both inputs equal in size and
        // type.
        Imgproc.resize(layer, layer, bgr.size());
        float amount = slot.getPrimary().getValue() / 100f;
        // With primary 30, each pixel becomes 0.7 × image + 0.3 × layer, written back into bgr.
        Core.addWeighted(bgr, 1 - amount, layer, amount, 0, bgr);
        layer.release();
        return bgr;
    }
}
