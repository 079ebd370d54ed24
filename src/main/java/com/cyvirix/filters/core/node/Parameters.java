/*
 * Filter item holding numeric settings: count, weight and index parsed from strings, plus offset
 * and flagged passed as plain values. The one-argument constructor leaves all of them at 0 or
 * false, and the four-argument one leaves offset at 0 and flagged false. Every constructor sets
 * applyLevel 3 and saveLevel 2.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;

public class Parameters extends FilterItem {

    private int count;

    private float weight;

    private int index;

    /**
     * offset and flagged are package-private, so classes in this package can read and set them
     * directly.
     */
    int offset;

    boolean flagged;

    public Parameters(String name) {
        super(name);
        super.applyLevel = 3;
        super.saveLevel = 2;
    }

    public Parameters(String name, String count, String weight, String index) {
        super(name);
        // Malformed text throws NumberFormatException and construction fails; for example count
        // "8" gives 8 and weight "2.0" gives 2.0f.
        this.count = Integer.parseInt(count);
        this.weight = Float.parseFloat(weight);
        this.index = Integer.parseInt(index);
        super.applyLevel = 3;
        super.saveLevel = 2;
    }

    public Parameters(String name, String count, String weight, String index, int offset, boolean flagged) {
        super(name);
        this.count = Integer.parseInt(count);
        this.weight = Float.parseFloat(weight);
        this.index = Integer.parseInt(index);
        this.offset = offset;
        this.flagged = flagged;
        super.applyLevel = 3;
        super.saveLevel = 2;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public boolean getFlagged() {
        return flagged;
    }

    public int getOffset(){
        return offset;
    }

    public int getCount(){
        return count;
    }

    public float getWeight(){
        return weight;
    }

    // ImageFilterClahe reads weight as the clip limit, count as the tile size, offset as the filter
    // mode (ClaheEffect's strength) and flagged, through isLiveMode, as the live mode.
    public boolean isLiveMode(){
        return flagged;
    }
}
