/*
 * Holds a labelled double value with its lower and upper bounds, stored as given without clamping;
 * only toString reads the bounds.
 */
package com.cyvirix.filters.model;

public class DoubleRange {

    private double min;
    private double value;
    private double max;
    private String label;

    public  DoubleRange(String label, double min, double value, double max){

        this.label = label;
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public double getValue(){
        return this.value;
    }

    public String toString() {
        // With label Blur, min 0, value 0.5 and max 1, this prints "Blur : 0.0 < 0.5 < 1.0".
        return this.label + " : " + this.min + " < " + this.value + " < " + this.max;
    }
}
