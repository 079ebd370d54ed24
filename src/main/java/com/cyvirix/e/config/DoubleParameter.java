package com.cyvirix.e.config;

import com.cyvirix.filters.model.DoubleRange;

/**
 * Double parameter settings
 */
public class DoubleParameter {
    private double value;
    private double max;
    private double min;
    private String label;

    /**
     * Convert parameter to DoubleRange object
     *
     * @return DoubleRange object
     */
    public DoubleRange toParam() {
        // The argument order is label, min, value, max, not the field order.
        return new DoubleRange(label, min, value, max);
    }
}
