/*
 * Creates a "Lut" Label node from the lut string and applies the inherited configure step.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.filters.core.node.Label;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class LutEffect extends FilterSettings implements FilterFactory {

    private String lut;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // The lut string goes in as given, with no resources or storage path prepended as some
        // other effects do.
        Label lutEffect = new Label("Lut", lut);

        configure(lutEffect, context);
        return lutEffect;
    }
}
