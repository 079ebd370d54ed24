/*
 * Filter item holding one IntRange source that is fixed at construction and has no setter; it sets
 * applyLevel 2 and saveLevel 1.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Origin extends FilterItem {

    private IntRange source;

    public Origin(String name, IntRange source) {
        super(name);
        this.source = source;
        super.applyLevel = 2;
        super.saveLevel = 1;
    }

    public IntRange getSource() {
        return source;
    }
}
