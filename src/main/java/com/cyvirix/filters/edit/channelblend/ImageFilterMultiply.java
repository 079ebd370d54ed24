/*
 * Blends a mask image into images through native code, both for still pictures and for live
 * frames. For still pictures, filterBitmap() and filterMat() load the mask lazily from the link's
 * description path, blend it into their input, and write to the output path or return the image.
 * For live frames, reinit() must run first: it loads the mask at once as RGB, then transposes and
 * flips it to match the camera facing stored in shared preferences. applyToObject() then blends
 * that mask into each frame Mat and returns either the frame or a reused bitmap. release() frees
 * the mats, while dispose() also recycles the cached bitmap.
 */
package com.cyvirix.filters.edit.channelblend;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.ImageFilter;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Multiply blend of a mask image into the input by native code. It also serves live camera frames
 * through reinit() and applyToObject().
 */
public class ImageFilterMultiply implements Releasable, ImageFilter {
    Mat mask;
    static String TAG = "Image Filter Multiply";
    /**
     * Working image; filterMat() and release() set it to null, and filterBitmap() re-creates it
     * when needed.
     */
    Mat result = new Mat();
    String filterName;
    private Link settings;
    int opacity = 255;
    int sentinel = -1000;
    /**
     * Created at width x height on the first non-hd preview frame after reinit() and reused
     * for every later one.
     */
    Bitmap cachedBitmap = null;

    Context context;

    /**
     * Leaves settings null, so init() or reinit() must run before use.
     */
    public ImageFilterMultiply() {
    }

    public ImageFilterMultiply(int width, int height, Link settings,
            Context context) {
        filterName = "Multiply";
        this.settings = settings;
        this.width = width;
        this.height = height;
        this.context = context;
    }

    @Override
    public Bitmap filterBitmap(Bitmap bitmap) {

        if (mask == null) {
            Log.i(TAG, "loading a new Mask");
            mask = new Mat();
            // A description starting with "/" is an absolute path, and any other is read under
            // StorageUtils.getResourcesPath(context). UNCHANGED keeps any alpha channel.
            Mat temp = Highgui.imread(
                    settings.getDescription().startsWith("/") ? settings
                            .getDescription() : (StorageUtils
                            .getResourcesPath(context) + settings
                            .getDescription()), Highgui.CV_LOAD_IMAGE_UNCHANGED);
            // Resized to the stored width and height only when the file was read; otherwise the
            // mask stays empty.
            if (!temp.empty()) Imgproc.resize(temp, mask, new Size(width, height));
            // An empty mask is dropped so that a later call retries the file, and this call
            // returns null.
            if (mask.empty()) {
                mask = null;
                return null;
            }
            // The still path keeps four channels in RGBA order, matching bitmapToMat() output.
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
        }
        
        // A null name means the bitmap argument is the source; otherwise the name is read as an
        // image file path.
        if (settings.getName() == null) {
            // no input file, convert the given bitmap
            if (result == null) result = new Mat();
            try {
                // true un-premultiplies alpha, giving an RGBA mat the size of the bitmap.
                Utils.bitmapToMat(bitmap, result, true);
            } catch (Exception e) {
                Log.e(TAG, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            // The source is the input file, read as 3-channel color and widened to RGBA to match
            // the mask.
            result = Highgui
                    .imread(settings.getName(),
                            Highgui.CV_LOAD_IMAGE_COLOR);
            // all result mats will be in RGBA
            Imgproc.cvtColor(result, result, Imgproc.COLOR_BGR2RGBA);
        }

        // The native routine writes the blend into result through its address.
        nativeApplyFilter(result.getNativeObjAddr(), mask.getNativeObjAddr(), settings.getTarget().getValue());

        // with an output path, writes to file.
        if (settings.getOutputPath() != null) {
            // Converts to BGRA, not BGR, so the file written keeps an alpha channel where the
            // format allows it; the bitmap argument is returned unchanged.
            Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2BGRA);
            Highgui.imwrite(settings.getOutputPath(), result);
        } else {
            // The caller's bitmap is filled in place and returned.
            Utils.matToBitmap(result, bitmap);
        }
        result.release();
        return bitmap;
    }

    /**
     * The same Mat is modified and returned for a previewable link; otherwise a Bitmap comes back,
     * so callers must check which type they got.
     */
    @Override
    public Object applyToObject(Object data) {
        // mask must already exist, from reinit() or an earlier filter call, or the native
        // call gets a null mask.
        int strength = settings.getTarget().getValue();
        // enabled selects the fast native routine, and otherwise the live one is used; both work
        // on the frame through its address.
        if (settings.enabled)
            nativeApplyFilterFast(((Mat) data).getNativeObjAddr(), mask.getNativeObjAddr(), strength);
        else
            nativeApplyFilterLive(((Mat) data).getNativeObjAddr(), mask.getNativeObjAddr(), strength);

        if (settings.previewable) {
            return data;
        } else {
            // The bitmap is allocated once at width x height and refilled for each later frame. A
            // frame of another size fails in matToBitmap(), which needs equal sizes.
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
                            .getDescription()),Highgui.CV_LOAD_IMAGE_UNCHANGED);
            if (!temp.empty()) Imgproc.resize(temp, mask, new Size(width, height));
            if (mask.empty()) {
                mask = null;
                return null;
            }
            Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGRA2RGBA);
        }

        if (settings.getInputPath() == null) {
            // A clone keeps the caller's mat unchanged by the blend.
            result = inputImage.clone();
        } else {
            result = Highgui.imread(settings.getInputPath(), Highgui.CV_LOAD_IMAGE_COLOR);
        }
        if (mask.empty()) {
            return null;
        }

        // Treats the working image as BGRA and reorders it to RGBA like the mask.
        Imgproc.cvtColor(result, result, Imgproc.COLOR_BGRA2RGBA);
        nativeApplyFilter(result.getNativeObjAddr(), mask.getNativeObjAddr(), settings.getTarget().getValue());
        Imgproc.cvtColor(result, result, Imgproc.COLOR_RGBA2BGR);
        // With an output path, the caller's own inputImage comes back unchanged; otherwise a new
        // BGR clone is returned.
        if (settings.getOutputPath() != null) {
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
        // Frees only the mask. The next still-image call reloads it, but applyToObject() needs
        // reinit() again.
        if (mask != null) {
            mask.release();
            mask = null;
        }

    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        // The item must be a Link, or the cast throws. The mask is left as it is.
        settings = (Link) item;
        this.width = width;
        this.height = height;
        this.context = context;
        return true;
    }

    /**
     * Frees both mats and returns true, but keeps cachedBitmap; dispose() also frees that.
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

    int width, height;

    /**
     * The item must be a Link. Resetting cachedBitmap makes the next non-previewable frame
     * allocate one at the new size.
     */
    @Override
    public boolean reinit(int w, int h, FilterItem item, Context context) {
        // Unlike init(), this loads the mask right away, because applyToObject() never loads it.
        settings = (Link) item;
        this.width = w;
        this.height = h;
        this.context = context;
        cachedBitmap = null;

        mask = new Mat();
        // Unlike the still path, the file is read as 3-channel color, so this mask has no alpha
        // and stays RGB.
        Mat temp = Highgui.imread(settings.getDescription().startsWith("/") ? settings
                .getDescription() : StorageUtils.getResourcesPath(context)
                + settings.getDescription(), Highgui.CV_LOAD_IMAGE_COLOR);
        // Width and height are swapped here, and the transpose below undoes the swap: for w=640,
        // h=480, the resize gives 480 columns by 640 rows, and the transpose turns that into 640
        // columns by 480 rows.
        Imgproc.resize(temp, mask, new Size(height, width));
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_BGR2RGB);
        // A missing Camera_Facing entry reads as an empty string and so takes the front-camera
        // branch.
        SharedPreferences cameraPref = context.getSharedPreferences(
                "ArtisticCameraPrefFile", Context.MODE_PRIVATE);
        String facing = cameraPref.getString("Camera_Facing", "");
        // transpose and flip the mask to match the camera orientation
        if (facing.equalsIgnoreCase("back")) {
            // Back camera: transpose, then flip around the x axis, which turns the mask a quarter
            // turn counterclockwise.
            Core.flip(mask.t(), mask, 0);
        } else {
            // Front camera: mirror left-right, transpose, then mirror again. With R rows and C
            // columns after the resize, a pixel at row r, column c ends at row C-1-c, column
            // R-1-r.
            Core.flip(mask, mask, 1);
            Core.flip(mask.t(), mask, 1);
        }

        return true;
    }

    /**
     * Frees every buffer. recycle() makes the bitmap unusable, so the field is cleared and a later
     * frame allocates a new one.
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
