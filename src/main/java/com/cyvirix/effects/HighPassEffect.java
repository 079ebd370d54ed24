/*
 * Wraps one source parameter in a Reference node named "highPass" and runs the inherited configure
 * step before returning it.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Reference;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class HighPassEffect extends FilterSettings implements FilterFactory {

    private IntParameter highPassSource;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // A null highPassSource throws NullPointerException here, before configure runs.
        Reference highPass = new Reference("highPass", highPassSource.toParam());

        configure(highPass, context);
        return highPass;
    }
}
