/*
 * Holds the settings of a blend step: a PorterDuff blend mode, one integer range, and brightness,
 * contrast and alpha values. All of these are read-only getters over a FilterItem built with a
 * null path.
 */
package com.cyvirix.filters.model;

import android.graphics.PorterDuff;

import java.util.ArrayList;
import java.util.List;

public class BlendFilter extends FilterItem {


    @Override
    public List<IntRange> getRanges() {

        // Builds a fresh one-element list on each call, so adding to the returned list leaves this
        // filter's range unchanged.
        List<IntRange> ranges = new ArrayList<IntRange>();
        ranges.add(range);
        return ranges;
    }

    public PorterDuff.Mode getBlendMode() {
        return blendMode;
    }

    private PorterDuff.Mode blendMode;

    public IntRange getRange() {
        return range;
    }

    private IntRange range;

    public int getBrightness() {
        return brightness;
    }

    private int brightness;

    public int getContrast() {
        return contrast;
    }

    private int contrast;

    public int getAlpha() {
        return alpha;
    }

    private int alpha;

    protected BlendFilter() {
        super(null);

    }
}
