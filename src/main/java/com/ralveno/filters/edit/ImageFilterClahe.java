/*
 * Runs a native filter driven by a weight and a count from its Parameters on still bitmaps, camera
 * frames and Mats. Stills are processed as BGR by nativeApplyFilter, which takes the weight as a
 * float and the count. Live frames, and Mats when live mode is on, go through
 * nativeApplyFilterLive, which also gets the offset and the weight truncated to int. setup, reset
 * or the three-argument constructor must supply params before any apply call.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Parameters;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageFilterClahe extends BaseFilter {

    private String logTag = "ImageFilterClahe";
    private Mat workMat = new Mat();
    private Parameters params;
    Bitmap resultBitmap = null;
    private String filterName = "clahe";

    Mat liveMat;
    private int width;
    private int height;

    public ImageFilterClahe() {
    }

    public ImageFilterClahe(int width, int height, Parameters params) {

        this.width = width;
        this.height = height;
        setParams(params);
    }

    @Override
    public Bitmap applyBitmap(Bitmap bitmap) {

        // Without an input path, the bitmap supplies the image. Otherwise the file is read, and
        // because the result is copied back into the bitmap, the file must match the bitmap's
        // size.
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

        nativeApplyFilter(workMat.getNativeObjAddr(), params.getWeight(), params.getCount());

        // With an output path, the result is both saved and copied into the bitmap, so both
        // branches return the filtered bitmap.
        if (params.getOutputPath() != null) {
            Highgui.imwrite(params.getOutputPath(), workMat);
            Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(workMat, bitmap);
            workMat.release();
            return bitmap;
        } else {
            Imgproc.cvtColor(workMat, workMat, Imgproc.COLOR_BGR2RGBA);
            Utils.matToBitmap(workMat, bitmap);

            workMat.release();
            return bitmap;
        }
    }

    @Override
    public Object applyObject(Object input) {

        Object rgba = ImageConverter.convertFrame(params, width, height, resultBitmap, resultMat, input);

        if(liveMat == null) {
            liveMat = new Mat();
        }

        // The converted frame goes into liveMat with YUV2GRAY_420, which produces a single-channel
        // Mat; that is what the live filter sees and what a previewable call returns.
        Imgproc.cvtColor((Mat) rgba, liveMat, Imgproc.COLOR_YUV2GRAY_420);

        // The cast drops the fraction of the weight; for example, 2.5 becomes 2.
        nativeApplyFilterLive(liveMat.getNativeObjAddr(), (int) params.getWeight(), params.getCount(), params.getOffset());

        if(params.previewable)
            return liveMat;
        else {
            // resultBitmap is created once at setup's width and height and then reused, so frames
            // must keep that size for matToBitmap to accept them.
            if(resultBitmap == null)
                resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(liveMat, resultBitmap);
            return resultBitmap;
        }
    }

    @Override
    public Mat applyMat(Mat matImage) {

        // In live mode, the input is converted from BGR to RGB into a new Mat and released, and
        // that new Mat is returned. Otherwise the input itself is filtered and returned.
        if(params.isLiveMode()) {

            Mat liveImage = new Mat();
            Imgproc.cvtColor(matImage, liveImage, Imgproc.COLOR_BGR2RGB);
            matImage.release();

            nativeApplyFilterLive(liveImage.getNativeObjAddr(), (int) params.getWeight(), params.getCount(), params.getOffset());

            Imgproc.cvtColor(liveImage, liveImage, Imgproc.COLOR_RGB2BGR);

            return liveImage;
        }
        else {

            nativeApplyFilter(matImage.getNativeObjAddr(), params.getWeight(), params.getCount());

            if (params.getOutputPath() == null) {
                return matImage;
            } else {
                // A failed write is only logged, and the filtered Mat is returned either way.
                boolean done = Highgui.imwrite(params.getOutputPath(), matImage);
                if (!done) {
                    android.util.Log.i(logTag, "Clahe Image cannot be saved");
                }

                return matImage;
            }
        }
    }

    protected native void nativeApplyFilter(long matImage, float clipLimit, int tileSize);

    protected native void nativeApplyFilterLive(long matImage, int clipLimit, int tileSize, int filterMode);

    public void setParams(Parameters params) {
        this.params = params;
    }

    @Override
    public boolean setup(int width, int height, FilterItem filter, Context context) {

        this.width = width;
        this.height = height;
        setParams((Parameters) filter);
        return true;
    }

    /**
     * release frees workMat and resultBitmap but leaves liveMat, which only cleanup frees.
     */
    @Override
    public boolean release() {

        if(workMat != null)
            workMat.release();
        if(resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        return true;
    }

    /**
     * Does the same as setup and returns true, so new Parameters or a new size take effect without
     * building a new filter.
     */
    @Override
    public boolean reset(int width, int height, FilterItem filter, Context context) {

        filterName = "clahe";
        this.width = width;
        this.height = height;
        params = (Parameters) filter;
        return true;
    }

    @Override
    public boolean cleanup() {

        if(resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        if(liveMat != null) {
            liveMat.release();
            liveMat = null;
        }

        return super.cleanup();
    }
}
