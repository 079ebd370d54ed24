/*
 * Creates a "Glow" CountFilter from a single integer radius and applies the inherited configure
 * step.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.filters.model.CountFilter;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class GlowEffect extends FilterSettings implements FilterFactory {

    /**
     * A primitive int, so a radius that is never set arrives as 0.
     */
    private int glowRadius;

    @Override
    public FilterItem create(Context context, int width, int height) {
        CountFilter glow = new CountFilter("Glow", glowRadius);
        configure(glow, context);

        return glow;
    }
}
