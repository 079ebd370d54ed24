/*
 * Builds an Identity node labelled "AWB" with no settings of its own; the only other step is the
 * inherited configure call, which receives the Android context.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.filters.core.node.Identity;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class AwbEffect extends FilterSettings implements FilterFactory {

    @Override
    public FilterItem create(Context context, int width, int height) {
        Identity awb = new Identity("AWB");
        configure(awb, context);

        return awb;
    }
}
