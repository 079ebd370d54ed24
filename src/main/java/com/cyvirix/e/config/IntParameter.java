package com.cyvirix.e.config;

import com.cyvirix.filters.model.IntRange;

/**
 * Integer parameter settings
 */
public class IntParameter {
    private int value;
    private int max;
    private int min;
    private String label;

    /**
     * Convert parameter to IntRange object
     *
     * @return IntRange object
     */
    public IntRange toParam() {
        // The argument order is label, min, value, max, not the field order.
        return new IntRange(label, min, value, max);
    }
}
