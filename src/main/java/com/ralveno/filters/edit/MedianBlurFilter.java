/*
 * Applies an OpenCV median blur to a Bitmap, with the aperture taken from the Target item's target
 * value. The image comes either from the bitmap, converted to a BGR Mat, or from the file named by
 * getName() when an input path is set. The result is either written to the file named by getKey()
 * or copied back into the caller's bitmap. init must run first to set settings, and filterMat
 * returns null without doing any work.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.core.node.Target;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class MedianBlurFilter extends BaseFilter {
    private Target settings;
    private Mat workingMat = new Mat();
    private String blurName;
    private int width;
    private int height;

    public MedianBlurFilter() {
        setName("Median Blur");
    }

    @Override
    public Bitmap filterBitmap(Bitmap sourceBitmap) {
        // Convert bitmap to opencv mat

        if (settings.getInputPath() == null) {
            // A conversion exception is swallowed without logging, and the blur then runs on
            // whatever workingMat holds.
            try {
                Utils.bitmapToMat(sourceBitmap, workingMat, true);
                Imgproc.cvtColor(workingMat, workingMat, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception ex) {

            }
        } else {
            workingMat = Highgui.imread(settings.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
        }

        float blurRadius = settings.getTarget().getValue();

        // The blur writes into a separate Mat with the source's size and type, so workingMat still
        // holds the unblurred image afterwards.
        Mat blurredMat = new Mat(workingMat.height(), workingMat.width(), workingMat.type());
        // The float value is truncated to an odd aperture size: 5.9 becomes 5, 4 becomes 5.
        Imgproc.medianBlur(workingMat, blurredMat, (int) blurRadius / 2 * 2 + 1);
        // In file-output mode the source bitmap is returned unchanged.
        if (settings.getOutputPath() != null) {
            Highgui.imwrite(settings.getKey(), blurredMat);
        } else {
            // The result is converted back to RGBA so matToBitmap can copy it into the source
            // bitmap, which is then returned.
            Imgproc.cvtColor(blurredMat, blurredMat, Imgproc.COLOR_BGR2RGBA);
            // Convert mat to bitmap
            Utils.matToBitmap(blurredMat, sourceBitmap);
            blurredMat.release();
        }
        workingMat.release();
        return sourceBitmap;
    }

    @Override
    public Object applyToObject(Object frame) {
        ImageConverter.convertFrame(settings, width, height, resultBitmap, resultMat, frame);
        return null;
    }

    @Override
    public Mat filterMat(Mat sourceMat) {
        // There is no Mat path, so callers always get null.
        return null;
    }

    public void setName(String name) {
        this.blurName = name;
    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        setName("Median Blur");
        this.width = width;
        this.height = height;
        settings = (Target) item;
        return true;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public boolean reinit(int width, int height, FilterItem filterItem, Context context) {
        return false;
    }

    @Override
    public boolean dispose() {
        return super.dispose();
    }
}
