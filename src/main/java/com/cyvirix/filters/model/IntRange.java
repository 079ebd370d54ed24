/*
 * Holds a labelled integer value with bounds that setPercent uses to place the value; setValue
 * stores any int unchecked.
 */
package com.cyvirix.filters.model;

public class IntRange {

    private int min;
    private int value;
    private int max;
    private String label;

    public  IntRange(String label, int min, int value, int max){

        this.label = label;
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    public void setValue(int val)
    {
        this.value = val;
    }

    public String getLabel(){ return label;}

    /**
     * Maps a percentage onto the bounds in float math, then truncates toward zero. With min 10,
     * max 20 and percent 55, this gives 10 + 10 × 0.55 = 15.5, stored as 15. Percentages outside
     * 0..100 land outside the bounds.
     */
    public void setPercent(int percent){

        float range = max - min;
        int val = (int)(min + range * percent / 100.0F);

        this.value = val;
    }

    public String toString() {
        return this.label + " : " + this.min + " < " + this.value + " < " + this.max;
    }
}
