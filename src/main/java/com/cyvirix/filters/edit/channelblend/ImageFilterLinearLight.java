/*
 * Runs a native blend of a mask image over an input image, with strength taken from the link's
 * target value, in the same flow as ImageFilterLinearDodge. The mask is loaded lazily from the
 * description path, resized to the stored width and height, reordered to RGBA and cached until
 * release() or releaseLayer(). Each filter method takes its input from the link's input path if
 * set, or from its argument otherwise. It blends in place, then writes to the output path or
 * returns the image.
 */
package com.cyvirix.filters.edit.channelblend;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.ImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Same flow as the other channel blends: a mask loaded from the link's description path, blended
 * into the input by native code for the link's target value.
 */
public class ImageFilterLinearLight implements Releasable,ImageFilter {
    Mat mask;
    static String TAG = "Image Filter LinearLight";
    /**
     * Holds the image being filtered. It is set to null by filterMat() and release(), so
     * filterBitmap() checks it before converting.
     */
    Mat result = new Mat();
    String filterName;
    private Link settings;

    Context context;

    /**
     * Creates an unconfigured filter; init() must supply settings before any filter call.
     */
    public ImageFilterLinearLight() {
    }

    public ImageFilterLinearLight(int width, int height, Link settings, Context context) {
        filterName = "LinearLight";
        this.settings = settings;
        this.width = width;
        this.height = height;
        this.context = context;
    }

    @Override
    public Bitmap filterBitmap(Bitmap bitmap) {

        if (mask == null) {
            mask = new Mat();
            // Absolute descriptions, those starting with "/", are read as given. Relative ones are
            // read under the resources path, so "masks/b.png" is looked up below
            // StorageUtils.getResourcesPath(context).
            Mat temp = Highgui.imread(
                    settings.getDescription().startsWith("/") ? 
                            settings.getDescription() : (StorageUtils.getResourcesPath(context)+ settings.getDescription()), Highgui.CV_LOAD_IMAGE_UNCHANGED);
           
            // For width 800 and height 600, the mask becomes 800 columns by 600 rows, whatever the
            // file's own size.
            if (!temp.empty()) Imgproc.resize(temp, mask, new Size(width, height));
            // Nothing was read, so the mask stays empty. Resetting it to null lets a later call
            // retry the load, and this call returns null.
            if (mask.empty()) {
                mask = null;
                return null;
            }
            // Needs a four-channel mask; afterwards both images share RGBA order.
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
        }

        if (settings.getInputPath() == null) {
            // no input file, convert the given bitmap
            if (result == null) result = new Mat();
            try {
                // Gives an RGBA mat the size of the bitmap, with alpha un-premultiplied because of
                // the true flag.
                Utils.bitmapToMat(bitmap, result, true);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            result = Highgui.imread(settings.getInputPath(), Highgui.CV_LOAD_IMAGE_COLOR);
            // all result mats will be in RGBA
            Imgproc.cvtColor(result, result, Imgproc.COLOR_BGR2RGBA);
        }

        // Blends in place through the mats' native addresses; result carries the output.
        nativeApplyFilter(result.getNativeObjAddr(), mask.getNativeObjAddr(), settings.getTarget().getValue());
        
        // with an output path, writes to file.
        if (settings.getOutputPath() != null) {
            // imwrite() expects BGR order, and alpha is dropped here; the caller's bitmap is
            // returned untouched.
            Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2BGR);
            Highgui.imwrite(settings.getOutputPath(), result);
        } else {
            // The caller's bitmap receives the pixels and is returned itself.
            Utils.matToBitmap(result, bitmap);
        }
        // Frees the pixel data while keeping the object for the next bitmap call.
        result.release();
        return bitmap;
    }

    /**
     * Mask dimensions set by the constructor or init(); an already loaded mask is not rescaled
     * when they change.
     */
    int width, height;

    @Override
    public Object applyToObject(Object data) {
        // Returns null for any data.
        return null;
    }

    @Override
    public Mat filterMat(Mat inputImage) {
        if (mask == null) {
            mask = new Mat();
            Mat temp = Highgui.imread(
                    settings.getDescription().startsWith("/") ? 
                            settings.getDescription() : (StorageUtils.getResourcesPath(context)+ settings.getDescription()), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            if (!temp.empty()) Imgproc.resize(temp, mask, new Size(width, height));
            if (mask.empty()) {
                mask = null;
                return null;
            }
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
        }

        if (settings.getInputPath() == null) {
            // no input file, use input data
            result = inputImage.clone();
        } else {
            result = Highgui.imread(settings.getInputPath(), Highgui.CV_LOAD_IMAGE_COLOR);
        }
        if (mask.empty()) {
            return null;
        }
        // Reorders the working image from BGRA to RGBA, the mask's order.
        Imgproc.cvtColor(result, result, Imgproc.COLOR_BGRA2RGBA);
        nativeApplyFilter(result.getNativeObjAddr(), mask.getNativeObjAddr(), settings.getTarget().getValue());
        // with an output path, writes to file.
        Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2BGR);
        // When writing to a file, the untouched inputImage is returned; otherwise the BGR result
        // is cloned into a new mat and returned.
        if (settings.getOutputPath() != null) {
            Highgui.imwrite(settings.getOutputPath(), result);
        } else {
            inputImage = result.clone();
        }
        result.release();
        // Null marks the working mat as gone for filterBitmap() and release().
        result = null;
        return inputImage;
    }

    /**
     * Drops only the cached mask; the next filter call reloads it from the description path.
     */
    @Override
    public void releaseLayer() {
        if (mask != null) {
            mask.release();
            mask = null;
        }

    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        // The item must be a Link, or the cast throws. Any mask already loaded is kept at its old
        // size.
        settings = (Link)item;
        this.width = width;
        this.height = height;
        this.context = context;
        return true;
    }

    /**
     * Frees the working mat and the mask, returning true in every case.
     */
    @Override
    public boolean release() {
        if (result != null) {
            result.release();
            result = null;
        }
        if (mask != null) {
            mask.release();
            mask = null;
        }        
        return true;
    }

    /**
     * Live-frame setup is not handled here and reports false.
     */
    @Override
    public boolean reinit(int w, int h, FilterItem item, Context context) {
        return false;
    }

    /**
     * Does nothing and reports false; release() frees the mats.
     */
    @Override
    public boolean dispose() {
        return false;
    }

    // apply native filters
    protected native void nativeApplyFilter(long imageSrc, long image2Add,
            int target);
}
