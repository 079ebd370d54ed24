/*
 * Filter item holding an upper and a lower IntRange, given at construction or later through
 * setters. getRanges returns them as a new two-entry list, upper first. After the one-argument
 * constructor both entries are null until the setters run. Both constructors set applyLevel 1 and
 * saveLevel 2.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

import java.util.ArrayList;
import java.util.List;

public class Pair extends FilterItem {

    private IntRange upper;

    private IntRange lower;

    public Pair(String name) {
        super(name);
        super.applyLevel = 1;
        super.saveLevel = 2;
    }

    public Pair(String name, IntRange upper, IntRange lower) {
        super(name);
        setUpper(upper);
        setLower(lower);
        super.applyLevel = 1;
        super.saveLevel = 2;
    }

    @Override
    public List<IntRange> getRanges(){
        List<IntRange> ranges=new ArrayList<IntRange>();
        ranges.add(upper);
        ranges.add(lower);
        return ranges;
    }

    public void setUpper(IntRange upper) {
        this.upper = upper;
    }

    public void setLower(IntRange lower) {
        this.lower = lower;
    }

    public IntRange getUpper() {
        return upper;
    }

    public IntRange getLower() {
        return lower;
    }
}
