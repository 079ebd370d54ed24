package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Pair;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class HueSaturationEffect extends FilterSettings implements FilterFactory {
    private IntParameter satSource;
    private IntParameter hueSource;

    @Override
    public FilterItem create(Context context, int width, int height) {

        // Saturation is the upper value and hue the lower one, as SaturationFilter reads them; both
        // sources must be non-null.
        Pair hueSaturation = new Pair("HueSaturation", satSource.toParam(), hueSource.toParam());
        configure(hueSaturation, context);

        return hueSaturation;
    }
}
