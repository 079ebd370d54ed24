/*
 * Blends a mask image into images through native code, either as a one-off edit or as a live
 * camera effect. filterBitmap() and filterMat() load the mask on first use from the link's
 * description path, sized to the stored width and height. They blend it into their input, then
 * write to the output path or return the image. reinit() prepares live use: it loads a
 * four-channel mask at once and orients it to the camera facing stored in shared preferences.
 * applyToObject() then blends each frame with it and returns the frame or a reused bitmap.
 */
package com.cyvirix.filters.edit.channelblend;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Normal blend of a mask image into the input by native code. Like Multiply, it supports live
 * frames through reinit() and applyToObject().
 */
public class ImageFilterNormal extends BaseFilter implements Releasable {

    Mat mask;
    static String TAG = "Image Filter Divide";
    /**
     * Working image; filterMat() and release() leave it null, and filterBitmap() re-creates it
     * before converting.
     */
    Mat result = new Mat();
    String filterName;
    private Link settings;
    /**
     * Reused for every non-hd preview frame. It is allocated at width x height on first use
     * after reinit().
     */
    Bitmap cachedBitmap = null;

    Context context;

    /**
     * Creates an unconfigured filter; settings stay null until init() or reinit().
     */
    public ImageFilterNormal() {
    }

    public ImageFilterNormal(int width, int height, Link settings,
            Context context) {
        filterName = "Normal";
        this.settings = settings;

        this.width = width;
        this.height = height;
        this.context = context;
    }

    int width, height;

    @Override
    public Bitmap filterBitmap(Bitmap bitmap) {

        if (mask == null) {
            mask = new Mat();
            // An absolute description, one starting with "/", is read directly; otherwise it is
            // appended to StorageUtils.getResourcesPath(context). UNCHANGED keeps alpha.
            Mat temp = Highgui.imread(
                    settings.getDescription().startsWith("/") ? settings
                            .getDescription() : (StorageUtils
                            .getResourcesPath(context) + settings
                            .getDescription()), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            // For width 1024 and height 768, the mask becomes 1024 columns by 768 rows, whatever
            // the size of the file.
            if (!temp.empty()) Imgproc.resize(temp, mask, new Size(width, height));
            // Nothing loaded: clearing the mask lets a later call retry, and this call returns
            // null.
            if (mask.empty()) {
                mask = null;
                return null;
            }
            // Needs a four-channel mask; RGBA order then matches the bitmap conversion.
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
        }

        if (settings.getInputPath() == null) {
            // no input file, convert the given bitmap
            if (result == null) result = new Mat();
            // The true flag un-premultiplies alpha; the mat is RGBA at the bitmap's size.
            try {
                Utils.bitmapToMat(bitmap, result, true);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            result = Highgui.imread(settings.getName(), Highgui.CV_LOAD_IMAGE_COLOR);
            Imgproc.cvtColor(result, result, Imgproc.COLOR_BGR2RGBA);
        }
    
        // The blend is written into result's pixels by native code.
        nativeApplyFilter(result.getNativeObjAddr(), mask.getNativeObjAddr(), settings.getTarget().getValue());
        // with an output path, writes to file.
        if (settings.getOutputPath() != null) {
            // BGR order for imwrite(), with alpha dropped; the bitmap argument comes back
            // unchanged.
            Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2BGR);
            Highgui.imwrite(settings.getOutputPath(), result);
        } else {
            // Fills the caller's bitmap, which is also the return value.
            Utils.matToBitmap(result, bitmap);
        }
        result.release();
        return bitmap;
    }

    /**
     * Returns the modified Mat for a previewable link and a Bitmap otherwise, so callers must
     * check the type.
     */
    @Override
    public Object applyToObject(Object data) {
        // Needs a loaded mask, normally from reinit(). With a null mask, getNativeObjAddr
        // throws.
        int strength = settings.getTarget().getValue();
        // enabled chooses the fast native routine over the live one; either works on the frame
        // through its address.
        if (settings.enabled)
            nativeApplyFilterFast(((Mat) data).getNativeObjAddr(), mask.getNativeObjAddr(), strength);
        else
            nativeApplyFilterLive(((Mat) data).getNativeObjAddr(), mask.getNativeObjAddr(), strength);

        if (settings.previewable) {
            return data;
        } else {
            // Allocated once at width x height after reinit(). matToBitmap() requires the frame to
            // be exactly that size.
            if (cachedBitmap == null) {
                cachedBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
            }
            Utils.matToBitmap((Mat) data, cachedBitmap);
        }
        // Return the bitmap cached
        return cachedBitmap;
    };

    @Override
    public Mat filterMat(Mat inputImage) {
        if (mask == null) {
            mask = new Mat();
            Mat temp = Highgui.imread(
                    settings.getDescription().startsWith("/") ? settings
                            .getDescription() : (StorageUtils
                            .getResourcesPath(context) + settings
                            .getDescription()), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            if (!temp.empty()) Imgproc.resize(temp, mask, new Size(width, height));
            if (mask.empty()) {
                mask = null;
                return null;
            }
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
        }

        if (settings.getInputPath() == null) {
            // A clone keeps the caller's mat unchanged by the in-place blend.
            result = inputImage.clone();
        } else {
            result = Highgui.imread(settings.getInputPath(), Highgui.CV_LOAD_IMAGE_COLOR);
        }
        if (mask.empty()) {
            return null;
        }

        // Treats the working image as BGRA and reorders it to RGBA to match the mask.
        Imgproc.cvtColor(result, result, Imgproc.COLOR_BGRA2RGBA);
        nativeApplyFilter(result.getNativeObjAddr(), mask.getNativeObjAddr(), settings.getTarget().getValue());
        Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2BGR);
        // With an output path, the untouched inputImage is returned; otherwise a new BGR clone
        // replaces it.
        if (settings.getOutputPath() != null) {
            Log.i(TAG, "cloning if   " + settings.getTarget().getValue());
            Highgui.imwrite(settings.getOutputPath(), result);
        } else {
            inputImage = result.clone();
        }
        result.release();
        result = null;
        return inputImage;
    }

    @Override
    public void releaseLayer() {
        // Frees only the mask. Still-image calls reload it, but live frames need reinit() again.
        if (mask != null) {
            mask.release();
            mask = null;
        }

    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        // The cast throws unless item is a Link. An existing mask keeps its old size.
        settings = (Link) item;
        this.width = width;
        this.height = height;
        this.context = context;
        return true;
    }

    /**
     * Frees the working mat and the mask, then returns whatever BaseFilter's dispose() returns;
     * cachedBitmap is kept.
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
        return super.dispose();
    }

    @Override
    public boolean reinit(int w, int h, FilterItem item, Context context) {
        // Loads the mask eagerly, since applyToObject() relies on it.
        settings = (Link) item;
        this.width = w;
        this.height = h;
        this.context = context;
        cachedBitmap = null;
        mask = new Mat();
        // Read with alpha, so this live mask is four-channel RGBA after the conversion below.
        Mat temp = Highgui.imread(settings.getDescription().startsWith("/") ? settings
                .getDescription() : StorageUtils.getResourcesPath(context)
                + settings.getDescription(), Highgui.CV_LOAD_IMAGE_UNCHANGED);
        // The swapped size is undone by the transpose: for w=640, h=480, the mask is resized to
        // 480 columns by 640 rows, then transposed to 640 by 480.
        Imgproc.resize(temp, mask, new Size(height, width));
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
        // When Camera_Facing is unset, the empty default leads to the front-camera branch.
        SharedPreferences cameraPref = context.getSharedPreferences(
                "ArtisticCameraPrefFile", Context.MODE_PRIVATE);
        String facing = cameraPref.getString("Camera_Facing", "");
        // transpose and flip the mask to match the camera orientation
        if (facing.equalsIgnoreCase("back")) {
            // Back camera: transpose, then flip around the x axis, a quarter turn
            // counterclockwise.
            Core.flip(mask.t(), mask, 0);
        } else {
            // Front camera: mirror, transpose, mirror. With R rows and C columns, pixel (r, c)
            // moves to (C-1-c, R-1-r).
            Core.flip(mask, mask, 1);
            Core.flip(mask.t(), mask, 1);
        }

        return true;
    }

    /**
     * Frees both mats and recycles the cached bitmap. The nulls let later calls allocate fresh
     * ones, and the method returns true.
     */
    @Override
    public boolean dispose() {
        if (result != null) {
            result.release();
            result = null;
        }
        if (mask != null) {
            mask.release();
            mask = null;
        }
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        return true;
    }

    // apply native filters
    protected native void nativeApplyFilter(long imageSrc, long image2Add,
            int target);

    // apply native filters
    protected native void nativeApplyFilterLive(long imageSrc, long image2Add,
            int target);

    // apply native filters
    protected native void nativeApplyFilterFast(long imageSrc, long image2Add,
            int target);
}
