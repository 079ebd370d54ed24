/*
 * Filter item holding three IntRange values and a label string, all given at construction; it sets
 * applyLevel 2 and saveLevel 1.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class TernaryNode extends FilterItem {

    private IntRange first;

    private IntRange second;

    private IntRange third;
    private String label;

    public TernaryNode(String name, IntRange firstRange, IntRange secondRange, IntRange thirdRange, String label) {
        super(name);
        // The ranges go through the setters, which can replace them later, while label is assigned
        // directly and has no setter.
        setFirst(firstRange); setSecond(secondRange); setThird(thirdRange);
        this.label=label;
        super.applyLevel = 2;
        super.saveLevel = 1;
    }

    public void setFirst(IntRange first) {
        this.first = first;
    }

    public void setSecond(IntRange second) {
        this.second = second;
    }

    public void setThird(IntRange third) {
        this.third = third;
    }
}
