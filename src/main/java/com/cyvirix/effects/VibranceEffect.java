/*
 * Wraps one source parameter in a "Vibrance" Origin node and runs the inherited configure step
 * before returning it.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Origin;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class VibranceEffect extends FilterSettings implements FilterFactory {

    private IntParameter vibranceSource;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // A null vibranceSource throws NullPointerException before the Origin exists.
        Origin vibrance = new Origin("Vibrance", vibranceSource.toParam());
        configure(vibrance, context);

        return vibrance;
    }
}
