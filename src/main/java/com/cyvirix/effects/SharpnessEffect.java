/*
 * Wraps one source parameter in a "Sharpness" Value node and runs the inherited configure step
 * before returning it.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Value;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class SharpnessEffect extends FilterSettings implements FilterFactory {

    private IntParameter sharpnessSource;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // A null sharpnessSource throws NullPointerException here, so the node is never built.
        Value sharpness = new Value("Sharpness", sharpnessSource.toParam());

        configure(sharpness, context);
        return sharpness;
    }
}
