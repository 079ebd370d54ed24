/*
 * Shifts colour balance with a lookup table built from the Terminal item's target value and
 * applied through a LookupTable and an ImageFilterBin. The sign of the target decides which
 * 256-entry blocks are raised and which stay identity. init stores settings and the frame size,
 * and filterBitmap and filterMat rebuild the table from settings each time, so later changes to
 * the same Terminal object are picked up.
 */
package com.ralveno.filters.edit;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.filters.core.node.LookupTable;
import com.cyvirix.filters.core.node.Terminal;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.ImageConverter;
import com.ralveno.filters.BaseFilter;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

public class TemperatureFilter extends BaseFilter {
    private Terminal settings;
    private int width;
    private int height;
    private int[] lookupTable = new int[256 * 3];
    private String filterName = "tempreature";

    private int[] buildLookupTable(Terminal terminal) {

        int target =  terminal.getTarget().getValue();
        List<Integer> shiftedBlock = new ArrayList<>();
        List<Integer> table = new ArrayList<>();
        List<Integer> identityBlock = new ArrayList<>();
        for(int i = 0; i < 256; i++){
            identityBlock.add(i);
        }
        for(int i = 0; i < 256; i++){
            // The shift uses the magnitude only, so both positive and negative targets raise
            // levels; for example, target -20 maps level 100 to 120, with every sum passed through
            // ImageConverter.clamp.
            shiftedBlock.add(ImageConverter.clamp(Math.abs(target) + i));
        }
        // Positive targets raise the first two blocks and negative targets raise the third; the
        // three branches cover every int, so the table always has 3 × 256 = 768 entries.
        if(target >  0){
            table.addAll(shiftedBlock);
            table.addAll(shiftedBlock);
            table.addAll(identityBlock);
        }else if(target < 0){
            table.addAll(identityBlock);
            table.addAll(identityBlock);
            table.addAll(shiftedBlock);
        }else if(target == 0){
            table.addAll(identityBlock);
            table.addAll(identityBlock);
            table.addAll(identityBlock);
        }
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(table.toArray(new Integer[0]));
    }

    @Override
    public boolean init(final int width, final int height, FilterItem item, Context context) {
        filterName = "tempreature";
        this.width = width;
        this.height = height;
        setSettings((Terminal) item);
        lookupTable = buildLookupTable(settings);
        return true;
    }

    @Override
    public boolean reinit(int width, int height, FilterItem filterItem, Context context) {
        return false;
    }

    @Override
    public Bitmap filterBitmap(Bitmap sourceBitmap) {
        lookupTable = buildLookupTable(settings);
        LookupTable lut = new LookupTable("bin", lookupTable);
        // The output path is handed to the lookup table only when one is set.
        if(settings.getOutputPath() != null)
            lut.setOutputPath(settings.getOutputPath());

        ImageFilterBin filterBin = new ImageFilterBin(width, height, lut);
        filterBin.applyBitmap(sourceBitmap);
        // The same Bitmap is returned, and any change is what applyBitmap made to it.
        return sourceBitmap;
    }

    @Override
    public Object applyToObject(Object frame) {
        ImageConverter.convertFrame(settings, width, height, resultBitmap, resultMat, frame);
        return null;
    }

    @Override
    public Mat filterMat(Mat sourceMat) {
        lookupTable = buildLookupTable(settings);
        LookupTable lut = new LookupTable("bin", lookupTable);
        // The filter bin is sized from the Mat itself, not from the dimensions stored by init.
        ImageFilterBin filterBin = new ImageFilterBin(sourceMat.width(), sourceMat.height(), lut);
        return filterBin.applyMat(sourceMat);
    }

    public void setSettings(Terminal settings) {
        this.settings = settings;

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
