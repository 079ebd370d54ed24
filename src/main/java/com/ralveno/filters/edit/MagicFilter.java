/*
 * Wraps a ClarityFilter and passes Bitmap and Mat calls straight to it. init turns the Blend item
 * into a Config holding the item's center, left and right values, a strength, a depth and two
 * temporary PNG paths under the storage path, then builds the processor. Those two files are
 * deleted both at init and at release, so no file from an earlier run sits at those paths. init
 * must precede every other call, because magicProcessor and context are set only there.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cyvirix.e.filter.clarity.ClarityFilter;
import com.cyvirix.filters.core.node.Blend;
import com.cyvirix.filters.core.node.Config;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.ImageConverter;
import com.cyvirix.utils.StorageUtils;
import com.ralveno.filters.BaseFilter;

import java.io.File;

import org.opencv.core.Mat;

public class MagicFilter extends BaseFilter {
    Blend settings;
    Context context;
    int width;
    int height;
    String filterName = "Magic";
    ClarityFilter magicProcessor;
    Config magicConfig;

    @Override
    public Bitmap filterBitmap(Bitmap sourceBitmap) {
        Log.i("ImageFilterMagicWrap", "mageFilterMagicWrapper apply called");
        // The result is whatever ClarityFilter returns, with no extra processing here.
        return magicProcessor.filterBitmap(sourceBitmap);
    }

    @Override
    public Object applyToObject(Object frame) {
        // The converted frame is discarded, and null is returned whatever the input.
        ImageConverter.convertFrame(settings, width, height, resultBitmap, resultMat, frame);
        return null;
    }

    @Override
    public Mat filterMat(Mat sourceMat) {
        return magicProcessor.filterMat(sourceMat);
    }

    @Override
    public boolean init(int width, int height, FilterItem item, Context context) {
        filterName = "Magic";
        this.width = width;
        this.height = height;
        settings = (Blend) item;
        this.context = context;
        magicConfig = new Config("magic", settings.getCenter(),
                settings.getLeft(), settings.getRight());
        // Scale feeds the strength and size feeds the depth; the same two temporary paths are
        // rebuilt from the storage path wherever they are used.
        magicConfig.setStrength(settings.getScale());
        magicConfig.setDepth(settings.getSize());
        magicConfig.setPrefix(StorageUtils.getStoragePath(context) + "temp_clahe_1.png");
        magicConfig.setSuffix(StorageUtils.getStoragePath(context) + "temp_clahe_2.png");
        magicProcessor = new ClarityFilter(width, height, magicConfig);
        // The stale files are removed after the processor is built, and each is deleted only if it
        // exists.
        if (new File(StorageUtils.getStoragePath(context) + "temp_clahe_1.png").exists())
            new File(StorageUtils.getStoragePath(context) + "temp_clahe_1.png").delete();
        if (new File(StorageUtils.getStoragePath(context) + "temp_clahe_2.png").exists())
            new File(StorageUtils.getStoragePath(context) + "temp_clahe_2.png").delete();
        Log.i("ImageFilterMagicWrap", "mageFilterMagicWrapper initialized");
        return true;
    }

    @Override
    public boolean release() {
        // release needs init to have run, since magicProcessor and context are null before that.
        magicProcessor.release();
        if (new File(StorageUtils.getStoragePath(context) + "temp_clahe_1.png").exists())
            new File(StorageUtils.getStoragePath(context) + "temp_clahe_1.png").delete();
        if (new File(StorageUtils.getStoragePath(context) + "temp_clahe_2.png").exists())
            new File(StorageUtils.getStoragePath(context) + "temp_clahe_2.png").delete();
        return true;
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
