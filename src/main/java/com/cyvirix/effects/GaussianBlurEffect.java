/*
 * Wraps one blur-source parameter in a Weighting node named "gaussianBlur" and applies the
 * inherited configure step before returning it.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Weighting;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class GaussianBlurEffect extends FilterSettings implements FilterFactory {

    private IntParameter blurSource;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // A null blurSource throws NullPointerException here, so the node is never built.
        Weighting gaussianBlur = new Weighting("gaussianBlur", blurSource.toParam());

        configure(gaussianBlur, context);
        return gaussianBlur;
    }
}
