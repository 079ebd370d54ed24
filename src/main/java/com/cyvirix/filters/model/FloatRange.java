/*
 * Holds a labelled float value with bounds, stored as given without clamping; only toString reads
 * the bounds.
 */
package com.cyvirix.filters.model;

public class FloatRange {

    private float min;
    private float value;
    private float max;
    private String label;

    public FloatRange(String label, float min, float value, float max){

        this.label = label;
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public float getValue(){
        return this.value;
    }
    /**
     * With label Gain, min 0, value 1.5 and max 2, this prints "Gain : 0.0 < 1.5 < 2.0".
     */
    public String toString() {
        return this.label + " : " + this.min + " < " + this.value + " < " + this.max;
    }
}
