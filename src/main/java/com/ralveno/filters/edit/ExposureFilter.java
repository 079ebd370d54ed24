/*
 * Adjusts exposure by remapping every pixel level through a lookup table computed from the Anchor
 * item's value, where level i becomes i * 255 / (255 - value). init stores the Anchor and the
 * frame size, and it must run before any filter call because params is only set there.
 * filterBitmap and filterMat rebuild the table from params on every call, wrap it in a LookupTable
 * and hand it to an ImageFilterBin, which does the pixel work.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.core.node.Anchor;
import com.cyvirix.filters.core.node.LookupTable;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

public class ExposureFilter extends BaseFilter {
    private Anchor params;
    private int[] lookupTable = new int[256 * 3];
    String filterName = "exposure";
    int width;
    int height;

    /**
     * For example, a value of 55 gives a divisor of 200, so level 100 maps to (int) 127.5 = 127
     * and level 255 maps to 325 before ImageConverter.clamp. A value of 255 makes the divisor
     * zero, and float division then yields infinity or NaN, which the int cast turns into
     * Integer.MAX_VALUE or 0.
     */
    private int[] buildLookupTable(Anchor anchor) {
        float divisionFactor = 255 - anchor.getAnchor().getValue();
        List<Integer> table = new ArrayList<>();
        for (int i = 0; i < 256; i++) {

            table.add(ImageConverter.clamp((int) (i * 255 / divisionFactor)));
        }
        // Each addAll appends the list's current contents to itself, so these two calls leave four
        // copies of the 256-entry curve.
        table.addAll(table);
        table.addAll(table);
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(table.toArray(new Integer[0]));
    }

    @Override
    public boolean init(final int width, final int height, FilterItem item, Context context) {
        filterName = "Exposure";
        params = (Anchor) item;
        this.width = width;
        this.height = height;
        lookupTable = buildLookupTable(params);
        return true;
    }

    @Override
    public boolean reinit(int width, int height, FilterItem filterItem, Context context) {
        return false;
    }

    @Override
    public Bitmap filterBitmap(Bitmap sourceBitmap) {
        // The table is rebuilt here instead of reusing the one from init, so a value changed later
        // on the same Anchor object takes effect.
        lookupTable = buildLookupTable(params);
        LookupTable lut = new LookupTable("bin", lookupTable);
        if(params.getOutputPath() != null)
            lut.setOutputPath(params.getOutputPath());

        ImageFilterBin filterBin = new ImageFilterBin(width, height, lut);
        filterBin.applyBitmap(sourceBitmap);
        // The same Bitmap is returned, and any result is whatever applyBitmap wrote into it.
        return sourceBitmap;
    }

    @Override
    public Mat filterMat(Mat sourceMat) {
        lookupTable = buildLookupTable(params);
        LookupTable lut = new LookupTable("bin", lookupTable);
        // The filter bin is sized from the Mat itself, not from the dimensions stored by init.
        ImageFilterBin filterBin = new ImageFilterBin(sourceMat.width(), sourceMat.height(), lut);

        return filterBin.applyMat(sourceMat);
    }
    @Override
    public Object applyToObject(Object frame) {
        // The converted frame is discarded, and null is returned whatever the input.
        ImageConverter.convertFrame(params, width, height, resultBitmap, resultMat, frame);
        return null;
    }

    @Override
    public boolean dispose() {
        return super.dispose();
    }

    @Override
    public boolean release() {
        return false;
    }
}
