/*
 * Creates a LookupTable node labelled "Bin" from the bin string, then applies the inherited
 * configure step before returning it.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.filters.core.node.LookupTable;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class BinEffect extends FilterSettings implements FilterFactory {

    /**
     * Never assigned in this class, so whatever it holds, null included, reaches LookupTable
     * unchanged.
     */
    private String bin;

    @Override
    public FilterItem create(Context context, int width, int height) {
        LookupTable binEffect = new LookupTable("Bin", bin);

        configure(binEffect, context);
        return binEffect;
    }
}
