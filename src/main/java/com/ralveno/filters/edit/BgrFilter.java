/*
 * Runs a subclass's process step between a loader and a writer, both chosen from the item that
 * init stores, so init must run first. filterBitmap serves the preview at scale 1, and filterMat
 * serves the full-resolution chain at the HD ratio. The scale field is set by whichever entry
 * point ran last, so kernel() gives full-size values only while filterMat is running.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.BitmapUtils;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Common part of the still filters that work on a BGR Mat, as their siblings do: the source is the
 * item's input file (name) when set, else the given bitmap or Mat; the result goes to the item's
 * output file (key) when set, else into the given bitmap, or back as the BGR Mat of the next step.
 */
abstract class BgrFilter extends BaseFilter {
    FilterItem item;
    Context context;
    // Sizes in pixels are given for the preview; the full-resolution path scales them by this.
    float scale = 1;

    /**
     * Works on a BGR Mat and returns the BGR result, the same Mat or a new one.
     */
    abstract Mat process(Mat bgr);

    /**
     * A layer or table file: absolute if it starts with "/", else under the resources path.
     */
    String resourceFile(String name) {
        return name.startsWith("/") ? name : StorageUtils.getResourcesPath(context) + name;
    }

    /**
     * An odd kernel size from a radius, scaled for the full-resolution path: 4 gives 5, 0 gives 1.
     */
    int kernel(float radius) {
        // Truncates, drops to the even number below, then adds one: radius 3 at scale 2.5 gives
        // 7.5, then 7, 6 and finally 7. GaussianBlur needs odd sizes like these.
        return (int) (radius * scale) / 2 * 2 + 1;
    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        this.item = item;
        this.context = context;
        return true;
    }

    @Override
    public Bitmap filterBitmap(Bitmap bitmap) {
        scale = 1;
        Mat work = new Mat();
        if (item.getName() == null) {
            Utils.bitmapToMat(bitmap, work, true);
            // Drops alpha so process always sees three BGR channels, which is also what imread
            // with CV_LOAD_IMAGE_COLOR gives.
            Imgproc.cvtColor(work, work, Imgproc.COLOR_RGBA2BGR);
        } else {
            work = Highgui.imread(item.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
        }
        Mat result = process(work);
        if (item.getKey() != null) {
            Highgui.imwrite(item.getKey(), result);
        } else {
            // Converts back to RGBA so matToBitmap can fill the caller's bitmap, which is returned
            // as the same object.
            Imgproc.cvtColor(result, result, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(result, bitmap);
        }
        result.release();
        work.release();
        return bitmap;
    }

    @Override
    public Mat filterMat(Mat mat) {
        scale = BitmapUtils.getHdScaleRatio(context);
        Mat work = item.getName() != null ? Highgui.imread(item.getName(), Highgui.CV_LOAD_IMAGE_COLOR)
                : item.getKey() != null ? mat.clone() : mat;
        Mat result = process(work);
        // With an output file the result goes there and the step hands on its input unchanged.
        if (item.getKey() != null) {
            Highgui.imwrite(item.getKey(), result);
            return mat;
        }
        return result;
    }
}
