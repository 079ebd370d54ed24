package com.cyvirix.e.config;

import com.cyvirix.filters.model.FloatRange;

/**
 * Float parameter settings
 */
public class FloatParameter {
    private float value;
    private float max;
    private float min;
    private String label;

    /**
     * Convert parameter to FloatRange object
     *
     * @return FloatRange object
     */
    public FloatRange toParam() {
        // The argument order is label, min, value, max, not the field order.
        return new FloatRange(label, min, value, max);
    }
}
