/*
 * Filter item holding two IntRange values that are set after construction; it leaves applyLevel
 * and saveLevel as FilterItem sets them.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

import java.util.ArrayList;
import java.util.List;

public class Junction extends FilterItem {

    private IntRange first;

    private IntRange second;

    public Junction(String name) {
        super(name);
    }

    @Override
    public List<IntRange> getRanges(){
        // Always builds a new two-entry list, first then second; an unset range becomes a null
        // entry, so the size stays 2.
        List<IntRange> ranges=new ArrayList<IntRange>();
        ranges.add(first);
        ranges.add(second);
        return ranges;
    }

    public void setFirst(IntRange first) {
        this.first = first;
    }

    public void setSecond(IntRange second) {
        this.second = second;
    }


    public IntRange getFirst() {
        return first;
    }

    public IntRange getSecond() {
        return second;
    }

}
