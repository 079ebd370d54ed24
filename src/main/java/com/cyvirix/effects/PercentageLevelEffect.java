/*
 * Builds a "Percentage Level Adjust" Junction from input and output level parameters and applies
 * the inherited configure step.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Junction;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class PercentageLevelEffect extends FilterSettings implements FilterFactory {

    private IntParameter inputLevels;
    private IntParameter outputLevels;

    @Override
    public FilterItem create(Context context, int width, int height) {
        Junction percentageLevels = new Junction("Percentage Level Adjust");
        // Input levels fill the second slot and output levels the first. Both fields must be
        // non-null, or toParam throws NullPointerException.
        percentageLevels.setSecond(inputLevels.toParam());
        percentageLevels.setFirst(outputLevels.toParam());

        configure(percentageLevels, context);
        return percentageLevels;
    }
}
