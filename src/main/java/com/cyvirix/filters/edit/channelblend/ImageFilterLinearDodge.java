/*
 * Blends a mask image into an input image through a native routine, whose strength is the link's
 * target value. The first filter call reads the mask from the link's description path, scales it
 * to the stored width and height, and puts its channels in RGBA order; later calls reuse it.
 * filterBitmap() and filterMat() read the input from the link's input path when one is set, and
 * otherwise from their argument. They run the blend, then either write the image to the output
 * path or hand it back. release() frees both working mats, while releaseLayer() frees only the
 * mask, so the next call reloads it.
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
 * Blends a mask image into the input through native code, using the link's target value. The mask is
 * loaded once and kept until release() or releaseLayer().
 */
public class ImageFilterLinearDodge implements Releasable,ImageFilter{
    
    Mat mask;
    static String TAG = "Image Filter LinearDodge";
    /**
     * Working image for one filter call. filterMat() and release() leave it null, which is why
     * filterBitmap() re-creates it when it is missing.
     */
    Mat result = new Mat();
    String filterName;
    private Link settings;

    Context context;
    
    /**
     * Leaves settings null, so init() must run before either filter method, or both throw on
     * settings.
     */
    public ImageFilterLinearDodge() {
    }

    public ImageFilterLinearDodge(int width, int height, Link settings, Context context) {
        filterName = "LinearDodge";
        this.settings = settings;
        
        this.width = width;
        this.height = height;
        this.context = context;
    }

    /**
     * Size the mask is scaled to, in pixels. A later init() changes it, but a mask already loaded
     * keeps its old size until releaseLayer() or release() drops it.
     */
    int width, height;

    @Override
    public Bitmap filterBitmap(Bitmap bitmap) {

        if (mask == null) {
            mask = new Mat();
            // A description starting with "/" is used as an absolute path; any other is appended
            // to StorageUtils.getResourcesPath(context), so "masks/a.png" becomes that path
            // followed by "masks/a.png". UNCHANGED keeps the file's alpha channel.
            Mat temp = Highgui.imread(
                    settings.getDescription().startsWith("/") ? 
                            settings.getDescription() : (StorageUtils.getResourcesPath(context)+ settings.getDescription()), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            // The mask is scaled to the width and height given to the constructor or init(), so
            // the native blend gets two images of the same size.
            if (!temp.empty()) Imgproc.resize(temp, mask, new Size(width, height));
            // An unreadable file leaves the new mask empty because the resize was skipped. Setting
            // it back to null makes the next call try the file again instead of reusing an empty
            // mat.
            if (mask.empty()) {
                mask = null;
                return null;
            }
            // Converts in place, which needs a four-channel mask; the RGBA order matches what
            // bitmapToMat() produces for the input.
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
        }

        if (settings.getInputPath() == null) {
            // no input file, convert the given bitmap
            if (result == null) result = new Mat();
            try {
                // Passing true undoes premultiplied alpha, giving an RGBA mat the size of the
                // bitmap.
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

        // The native routine changes result's pixels through its address and returns nothing, so
        // result holds the blended image afterwards.
        nativeApplyFilter(result.getNativeObjAddr(), mask.getNativeObjAddr(),  settings.getTarget().getValue());
        
        // with an output path, writes to file.
        if (settings.getOutputPath() != null) {
            // Drops alpha and goes back to BGR order for imwrite(); in this branch the bitmap
            // argument is returned unchanged.
            Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2BGR);
            Highgui.imwrite(settings.getOutputPath(), result);
        } else {
            // Writes into the caller's bitmap, so the object returned is the argument, modified in
            // place.
            Utils.matToBitmap(result, bitmap);
        }
        // Frees the pixel data but keeps the Mat object, which the next bitmapToMat() call fills
        // again.
        result.release();
        return bitmap;
    }

    @Override
    public Object applyToObject(Object data) {
        
        // Has no object form here and always returns null.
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
            result =  inputImage.clone();
        } else {
            result = Highgui.imread(settings.getInputPath(), Highgui.CV_LOAD_IMAGE_COLOR);
        }
        if (mask.empty()) {
            return null;
        }

        // Treats the working image as BGRA and reorders it to RGBA, so it matches the mask's
        // channel order.
        Imgproc.cvtColor(result, result, Imgproc.COLOR_BGRA2RGBA);
        nativeApplyFilter(result.getNativeObjAddr(), mask.getNativeObjAddr(),  settings.getTarget().getValue());
        // with an output path, writes to file.
        Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2BGR);
        // With an output path, the caller gets back its own untouched inputImage; otherwise a new
        // BGR clone takes its place.
        if (settings.getOutputPath() != null) {
            Highgui.imwrite(settings.getOutputPath(), result);
        } else {
            inputImage = result.clone();
        }
        result.release();
        // Cleared so that no reference to the freed mat is kept; filterBitmap() re-creates it when
        // needed.
        result = null;
        return inputImage;
    }

    /**
     * Frees only the mask. Settings and size stay, so the next filter call reloads the mask from
     * its file.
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
        // Throws ClassCastException unless item is a Link. An existing mask is kept, so
        // releaseLayer() is also needed when the size or mask file changes.
        settings = (Link)item;
        this.width = width;
        this.height = height;
        this.context = context;
        return true;
    }

    /**
     * Frees both working mats and always reports success. The object stays usable because both
     * filter methods re-create what they need.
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
     * Live frames are not handled by this filter: reinit() changes nothing and reports false.
     */
    @Override
    public boolean reinit(int w, int h, FilterItem item, Context context) {
        return false;
    }

    /**
     * Changes nothing and returns false; release() is what frees this filter's mats.
     */
    @Override
    public boolean dispose() {
        return false;
    }


    // apply native filters
    protected native void nativeApplyFilter(long imageSrc, long image2Add,
            int target);
}
