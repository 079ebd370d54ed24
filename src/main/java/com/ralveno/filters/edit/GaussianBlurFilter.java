/*
 * Applies an OpenCV Gaussian blur whose kernel size comes from the Weighting item's owner value
 * and whose sigma comes from its ratio. filterBitmap works on Android Bitmaps, either converting
 * them to a BGR Mat or loading an image file instead, while filterMat works on Mats directly with
 * the radius scaled by BitmapUtils.getHdScaleRatio. Both write the result to the file named by
 * getKey() when an output path is set. init must run first, because settings and context are only
 * assigned there.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.core.node.Weighting;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.BitmapUtils;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class GaussianBlurFilter extends BaseFilter {
    private Weighting settings;
    /**
     * This scratch Mat is shared by both filter methods, and each one releases it after use.
     */
    private Mat workingMat = new Mat();
    private String name;
    Context context;
    private int width;
    private int height;

    public GaussianBlurFilter() {
        setName("Gaussuan Blur");
    }

    @Override
    public Bitmap filterBitmap(Bitmap sourceBitmap) {
        // Convert bitmap to opencv mat
        if (settings.getInputPath() == null) {
            // A conversion failure is logged and reported to the caller as null.
            try {
                Utils.bitmapToMat(sourceBitmap, workingMat, true);
                Imgproc.cvtColor(workingMat, workingMat, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception ex) {
                Log.e("ImageFilterGaussianBlur", "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            // When an input path is set, the source bitmap is ignored and the image is read from
            // the file named by getName() instead.
            workingMat = Highgui.imread(settings.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
        }

        float blurRadius = settings.getOwner().getValue();
        float sigma = settings.getRatio();
        // the kernel size has to be odd
        int kernelSize = (int) blurRadius / 2 * 2 + 1;
        Log.i("TAG", "Diameter = " +  blurRadius);
        // The kernel size is truncated and then forced odd, so radius 6.7 becomes 6 and then 6 / 2
        // * 2 + 1 = 7, while radius 5 stays 5.
        Imgproc.GaussianBlur(workingMat, workingMat, new org.opencv.core.Size(kernelSize, kernelSize), sigma);
        // In file-output mode the blurred image is only written to disk, and the untouched source
        // bitmap is returned.
        if(settings.getOutputPath() != null) {
            Highgui.imwrite(settings.getKey(), workingMat);
            workingMat.release();
            return sourceBitmap;
        }

        Imgproc.cvtColor(workingMat, workingMat, Imgproc.COLOR_BGR2RGBA);
        // Convert mat to bitmap
        Bitmap bitmap = Bitmap.createBitmap(workingMat.cols(), workingMat.rows(), Bitmap.Config.ARGB_8888);
        // A new bitmap is returned, not the source, and it holds the blurred pixels converted back
        // to RGBA.
        Utils.matToBitmap(workingMat, bitmap);
        workingMat.release();
        return bitmap;
    }

    @Override
    public Object applyToObject(Object frame) {
        ImageConverter.convertFrame(settings, width, height, resultBitmap, resultMat, frame);
        return null;
    }

    @Override
    public Mat filterMat(Mat frame) {
        // Here the file branch is chosen by getName() being non-null; otherwise a clone is
        // blurred, so the caller's frame is left unchanged.
        workingMat = settings.getName() != null ? Highgui.imread(settings.getName(), Highgui.CV_LOAD_IMAGE_COLOR) : frame.clone();
        float blurRadius = settings.getOwner().getValue() * BitmapUtils.getHdScaleRatio(context);
         int kernelSize = (int) blurRadius;

        // the kernel size has to be odd
        if (kernelSize % 2 == 0) {
            // The radius is truncated and even sizes are bumped up, so 8.4 becomes 9, 7.9 becomes
            // 7 and 0 becomes 1.
            kernelSize += 1;
        }
        float sigma = settings.getRatio();
        Log.i("TAG", "Diameter = " +  kernelSize);
        Imgproc.GaussianBlur(workingMat, workingMat, new org.opencv.core.Size(kernelSize, kernelSize), sigma);

        // In file-output mode the caller gets its own unblurred frame back.
        Mat returnMat = frame;
        if(settings.getOutputPath() != null) {
            Highgui.imwrite(settings.getKey(), workingMat);
        }
        else {
            // The result is cloned because workingMat is released just below.
            returnMat = workingMat.clone();
        }
        workingMat.release();
        // A fresh empty Mat, so a later filterBitmap can convert into it again.
        workingMat = new Mat();

        return returnMat;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        setName("Gaussian Blur");
        this.width = width;
        this.height = height;
        settings = (Weighting) item;
        this.context = context;
        return true;
    }

    @Override
    public boolean release() {
        if(workingMat != null) {
            workingMat.release();
        }

        return true;
    }

    @Override
    public boolean reinit(int width, int height, FilterItem item, Context context) {
        return false;
    }

    @Override
    public boolean dispose() {
        return super.dispose();
    }
}
