package com.cyvirix.e.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.e.config.FilterBuilder;
import com.cyvirix.filters.model.FilterGroup;
import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;
import com.ralveno.filters.PhotoFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Image Filter chain holder
 */
public class FilterPipeline {
    /**
     * Ranges of every filter item in the group, flattened in filter order, so one label lookup can
     * reach any filter.
     */
    private List<IntRange> params;
    private FilterGroup group;
    private PhotoFilter filter;

    /**
     * Create an appropriate photo filter from settings
     *
     * @param builder  Settings container
     * @param width    Image Width
     * @param height   Image Height
     * @param context  Context
     * @param realTime Check if the parameters will change realtime
     */
    public FilterPipeline(FilterBuilder builder, int width, int height, Context context, boolean realTime) {
        // FilterBuilder.create always returns a FilterGroup, so this cast holds for it.
        group = (FilterGroup) builder.create(context, width, height);
        params = new ArrayList<>();
        for (FilterItem item : group.getFilters()) {
            // Items without ranges add nothing, so they cannot be changed through setParameter.
            if (item.getRanges() != null) {
                params.addAll(item.getRanges());
            }
        }
        // Real-time mode builds an empty filter and then initialises it. Otherwise all settings go
        // through the constructor.
        if (realTime) {
            filter = new PhotoFilter();
            filter.initRealTime(width, height, group, context);
        } else {
            filter = new PhotoFilter(width, height, group, context);
        }
    }

    /**
     * Apply this filter on the bitmap
     *
     * @param bitmap Source bitmap
     * @return Filtered bitmap
     */
    public Bitmap apply(Bitmap bitmap) {
        return filter.apply(bitmap);
    }

    /**
     * Get high-level filter settings
     */
    public FilterGroup getGroup() {
        return group;
    }

    /**
     * Set a specific parameter on a specific filter
     *
     * @param value     Parameter value
     * @param parameter Parameter Key
     */
    public void setParameter(int value, String parameter) {
        // Only the first range whose label matches, ignoring case, is changed. An unknown label
        // does nothing.
        for (IntRange range : params) {
            if (range.getLabel().equalsIgnoreCase(parameter)) {
                range.setValue(value);
                return;
            }
        }
    }
}
