/*
 * Converts images to grayscale with OpenCV while keeping a multi-channel layout, so results can go
 * back into RGBA bitmaps or BGR Mats. filterBitmap and applyToObject share the grayMat scratch
 * buffer, and applyToObject also keeps a lazily created bitmap for non-preview frames. init or
 * reinit must run before use to set settings and the frame size, and dispose frees both buffers.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.filters.core.node.Source;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class GrayFilter extends BaseFilter {
    private String logTag = "ImageFilterGray";
    private Source settings;
    /**
     * This scratch Mat is reused across calls; in preview mode applyToObject returns this very
     * object, so its contents change on the next call.
     */
    private Mat grayMat = new Mat();
    private int width;
    private int height;
    /**
     * It is created on the first non-preview frame at the init size and returned from every later
     * non-preview call until dispose recycles it.
     */
    Bitmap cachedBitmap = null;
    private String filterName = "Gray";

    @Override
    public Bitmap filterBitmap(Bitmap sourceBitmap) {
        // Convert bitmap to opencv mat
        if (settings.getInputPath() == null) {
            try {
                Utils.bitmapToMat(sourceBitmap, grayMat, true);
                // The round trip through one channel and back to RGBA leaves equal R, G and B
                // values, in a layout matToBitmap can copy into the source bitmap.
                Imgproc.cvtColor(grayMat, grayMat, Imgproc.COLOR_RGBA2GRAY);
                Imgproc.cvtColor(grayMat, grayMat, Imgproc.COLOR_GRAY2RGBA);
            } catch (Exception ex) {
                // Conversion failures are logged and returned as null.
                Log.e(logTag, "Unable to convert bitmap to Mat");
                return null;
            }
        } else {
            // With an input path set, the file named by getName() is read as single-channel gray
            // instead of using the bitmap.
            grayMat = Highgui.imread(settings.getName(), Highgui.CV_LOAD_IMAGE_GRAYSCALE);
        }

        // File-output mode writes to the path from getKey() and returns the source bitmap
        // unchanged.
        if (settings.getOutputPath() != null) {
            Highgui.imwrite(settings.getKey(), grayMat);
            grayMat.release();
            return sourceBitmap;
        }

        // Convert mat to bitmap
        Utils.matToBitmap(grayMat, sourceBitmap);
        grayMat.release();
        // The gray pixels were copied into sourceBitmap itself, so the caller's bitmap is changed
        // in place and returned.
        return sourceBitmap;
    }

    @Override
    public Object applyToObject(Object object) {
        // The result is cast to Mat below, so convertFrame has to yield a Mat for these settings
        // or the cast throws.
        Object converted = ImageConverter.convertFrame(settings, width, height, resultBitmap, resultMat, object);
        if (cachedBitmap == null && !settings.previewable) {
            cachedBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        }
        // The conversion code depends on whether frames arrive as "yuvMat". A null title takes
        // the other code.
        int convertCode = settings.title != null && settings.title.equals("yuvMat") ? Imgproc.COLOR_YUV2GRAY_420 : Imgproc.COLOR_RGB2GRAY;
        Imgproc.cvtColor((Mat) converted, grayMat, convertCode);
        if (settings.previewable) {
            // Preview frames get three equal RGB channels instead of a single gray channel.
            Imgproc.cvtColor(grayMat, grayMat, Imgproc.COLOR_GRAY2RGB);
            return grayMat;
        } else {
            Utils.matToBitmap(grayMat, cachedBitmap);
            return cachedBitmap;
        }
    }

    @Override
    public Mat filterMat(Mat sourceMat) {
        // grayMat takes no part in this conversion and is only released here.
        if(grayMat != null) {
            grayMat.release();
        }
        // sourceMat is converted in place and the same object is returned, ending as three-channel
        // BGR with equal channels.
        Imgproc.cvtColor(sourceMat, sourceMat, Imgproc.COLOR_BGR2GRAY);
        Imgproc.cvtColor(sourceMat, sourceMat, Imgproc.COLOR_GRAY2BGR);

        return sourceMat;
    }

    public void setSettings(Source settings) {
        this.settings = settings;

    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        filterName = "Gray";
        this.width = width;
        this.height = height;
        setSettings((Source) item);
        return true;
    }

    @Override
    public boolean release() {
        if(grayMat != null) {
            grayMat.release();
        }

        return true;
    }

    @Override
    public boolean reinit(int width, int height, FilterItem item, Context context) {
        // This repeats init exactly and, unlike the other filters here, reports success.
        filterName = "Gray";
        this.width = width;
        this.height = height;
        setSettings((Source) item);
        return true;
    }

    @Override
    public boolean dispose() {
        if(grayMat != null) {
            grayMat.release();
        }

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            // Nulling the field lets applyToObject create a fresh bitmap if it runs again.
            cachedBitmap = null;
        }

        return super.dispose();
    }
}
