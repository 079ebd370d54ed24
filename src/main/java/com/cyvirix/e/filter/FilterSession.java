package com.cyvirix.e.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyvirix.effects.ChannelBlendLayerEffect;
import com.cyvirix.errors.FilterException;
import com.cyvirix.filters.model.IntRange;
import com.cyvirix.filters.model.SourceFilter;
import com.ralveno.filters.MatrixFilter;

/**
 * Wraps a MatrixFilter over one SourceFilter. Unlike FilterPipeline, the filter is always fully
 * built, and real-time mode adds setup on the same instance.
 */
public class FilterSession {
    private SourceFilter group;
    private MatrixFilter filter;

    /**
     * Create an appropriate photo filter from settings
     *
     * @param effect   Settings container
     * @param width    Image Width
     * @param height   Image Height
     * @param context  Context
     * @param realTime Check if the parameters will change realtime
     */
    public FilterSession(ChannelBlendLayerEffect effect, int width, int height, Context context, boolean realTime) {
        group = (SourceFilter) effect.create(context, width, height);
        filter = new MatrixFilter(width, height, group, context);
        // initRealTime runs after the full constructor, on the same object, not in its place.
        if (realTime) {
            filter.initRealTime(width, height, group, context);
        }
    }

    /**
     * Apply this filter on the bitmap
     *
     * @param bitmap Source bitmap
     * @return Filtered bitmap
     */
    public Bitmap apply(Bitmap bitmap) throws FilterException {
        return filter.apply(bitmap);
    }

    /**
     * Get high-level filter settings
     */
    public SourceFilter getGroup() {
        return group;
    }

    /**
     * Set a specific parameter on a specific filter
     *
     * @param layer     Which layer
     * @param value     Parameter value
     * @param parameter Parameter Key
     */
    public void setParameter(int layer, int filterIndex, int value, String parameter) {
        // A null group makes every parameter change a no-op.
        if (group == null) {
            return;
        }
        // Each substring skips its prefix plus one separator character. For example,
        // "blendmode:multiply".substring(10) gives "multiply", "rotation" has 8 characters so 9
        // are skipped, and "flip" has 4 so 5 are skipped. A parameter no longer than its prefix
        // makes substring throw.
        if (parameter.startsWith("blendmode")) {
            // layer and filterIndex are used only here. value is used only by the range branch
            // below.
            filter.setBlendMode(layer, filterIndex, parameter.substring(10));
        } else if (parameter.startsWith("rotation")) {
            filter.setRotation(parameter.substring(9));
        } else if (parameter.startsWith("flip")) {
            filter.setFlip(parameter.substring(5));
        } else {
            // Only the first range whose label matches, ignoring case, gets the value.
            for (IntRange range : group.getRanges()) {
                if (range.getLabel().equalsIgnoreCase(parameter)) {
                    range.setValue(value);
                    return;
                }
            }
        }
    }

    /**
     * Get filter Object
     *
     * @return Filter object
     */
    public MatrixFilter getFilter() {
        return filter;
    }
}
