/*
 * Builds a "ChannelBlend" SourceFilter from a layer parameter and the blend name, path and mode
 * strings, then applies the inherited configure step.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.SourceFilter;

@SuppressWarnings("unused")
public class ChannelBlendLayerEffect extends FilterSettings implements FilterFactory {

    private IntParameter blendLayer;
    private String blendMode;
    private String blendName;
    private String blendPath;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // Unlike ChannelBlendEffect, blendPath is passed unchanged with no storage-path
        // resolution; a null blendLayer throws NullPointerException.
        SourceFilter link = new SourceFilter("ChannelBlend", blendLayer.toParam(), blendName, blendPath, blendMode);
        configure(link, context);

        return link;
    }
}
