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
    private Mat workingMat = new Mat();
    private String name;
    Context context;
    private int width;
    private int height;

    public GaussianBlurFilter() {
        setName("Gaussuan Blur");
    }

    @Override
    public Bitmap filterBitmap(Bitmap filtereBitmap) {
        // Convert bitmap to opencv mat
        if (settings.getInputPath() == null) {
            try {
                Utils.a(filtereBitmap, workingMat, true);
                Imgproc.a(workingMat, workingMat, 3);
            } catch (Exception ex) {
                Log.e("ImageFilterGaussianBlur", "Unable to convert bitmap to Mat");
                // A failed conversion yields null rather than the input bitmap.
                return null;
            }
        } else {
            // With an input path the image is read from that file, and the passed bitmap is not
            // used as a source.
            workingMat = Highgui.a(settings.getInputPath(), 1);
        }

        float blurfradius = settings.getOwner().getValue();
        float sigma = settings.getRatio();
        float bluLevel = blurfradius;
        Log.i("TAG", "Diameter = " +  blurfradius);
        Imgproc.a(workingMat, workingMat, new org.opencv.core.e(bluLevel, bluLevel), sigma);
        if(settings.getOutputPath() != null) {
            Highgui.a(settings.getOutputPath(), workingMat);
            workingMat.g();
            // With an output path the result goes only to the file, and the caller gets its
            // original bitmap back.
            return filtereBitmap;
        }

        // Without an output path a new bitmap sized from workingMat is returned, not the one
        // passed in.
        Imgproc.a(workingMat, workingMat, 2);
        // Convert mat to bitmap
        Bitmap bitmap = Bitmap.createBitmap(workingMat.l(), workingMat.k(), Bitmap.Config.ARGB_8888);
        Utils.a(workingMat, bitmap);
        workingMat.g();
        return bitmap;
    }

    @Override
    public Object applyToObject(Object frame) {
        ImageConverter.convertFrame(settings, width, height, bitmap, mat, frame);
        return null;
    }

    @Override
    public Mat filterMat(Mat frame) {
        workingMat = settings.getInputPath() != null ? Highgui.a(settings.getInputPath(), 1) : frame.a();
        // The radius is scaled by the HD ratio, truncated to int, then forced odd: 4 × 1.5 = 6
        // becomes 7, and 0 becomes 1.
        float blurfradius = settings.getOwner().getValue() * BitmapUtils.getHdScaleRatio(context);
         int bluLevel = (int) blurfradius;

        // the kernel size has to be odd
        if (bluLevel % 2 == 0) {
            bluLevel += 1;
        }
        float sigma = settings.getRatio();
        Log.i("TAG", "Diameter = " +  bluLevel);
        Imgproc.a(workingMat, workingMat, new org.opencv.core.e(bluLevel, bluLevel), sigma);

        // With an output path the input frame is returned untouched, and the blurred result exists
        // only in the file.
        Mat returnMat = frame;
        if(settings.getOutputPath() != null) {
            Highgui.a(settings.getOutputPath(), workingMat);
        }
        else {
            returnMat = workingMat.a();
        }
        workingMat.g();
        // workingMat is left null here, which is why release checks for null.
        workingMat = null;

        return returnMat;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        // Replaces the name set by the constructor.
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
            workingMat.g();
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
