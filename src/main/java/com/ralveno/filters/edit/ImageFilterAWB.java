/*
 * Runs a native filter on a BGR image and returns the result as a file or in a bitmap. The image
 * comes either from the passed bitmap or from the file at the input path in the Identity
 * parameters. setup must run before any apply call, because applyBitmap reads params straight
 * away. applyMat hands the caller's Mat to the native code, which changes it in place. The shared
 * workMat is released at the end of each applyBitmap, so every call fills it again.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Identity;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterAWB extends BaseFilter {

    private String logTag = "ImageFilterAWB";
    private Mat workMat = new Mat();
    private Identity params;
    private String filterName = "AWB";
    private int width;
    private int height;

    public ImageFilterAWB() {

    }

    @Override
    public Bitmap applyBitmap(Bitmap bitmap) {
        // With no input path, the bitmap is converted with premultiplied alpha undone (the true
        // flag). It is then reordered from RGBA to BGR, the order imread produces, so the native
        // code sees one layout either way.
        if(params.getInputPath() == null){
            try {
                Utils.bitmapToMat(bitmap, workMat, true);
                Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_RGBA2BGR);
            } catch (Exception e) {
                android.util.Log.e(logTag,"Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            workMat = Highgui.imread(params.getInputPath(),Highgui.CV_LOAD_IMAGE_COLOR);
        }

        nativeApplyFilter(workMat.getNativeObjAddr());

        // When an output path is set, the filtered image goes only to that file and the bitmap is
        // returned unchanged.
        if (params.getOutputPath() != null) {
            Highgui.imwrite(params.getOutputPath(), workMat);
            workMat.release();
            return bitmap;
        } else {
            // matToBitmap needs the Mat and the bitmap to be the same size, so an image read from
            // a file must match the passed bitmap.
            Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(workMat, bitmap);

            workMat.release();
            return bitmap;
        }
    }

    @Override
    public Object applyObject(Object object) {
        ImageConverter.convertFrame(params, width, height, resultBitmap, resultMat, object);
        return null;
    }

    @Override
    public Mat applyMat(Mat matImage) {
        if (workMat != null)
            workMat.release();

        nativeApplyFilter(matImage.getNativeObjAddr());
        return matImage;
    }

    protected native void nativeApplyFilter(long matImage);

    public void setParams(Identity params) {
        this.params = params;
    }

    @Override
    public boolean setup(int width, int height, FilterItem filter, Context context) {
        this.filterName = "AWB";
        this.width = width;
        this.height = height;
        setParams((Identity)filter);
        return true;
    }

    @Override
    public boolean release() {

        if(workMat!=null)
            workMat.release();
        return true;
    }

    @Override
    public boolean reset(int width, int height, FilterItem filter, Context context) {
        return false;
    }

    @Override
    public boolean cleanup() {
        return super.cleanup();
    }
}
