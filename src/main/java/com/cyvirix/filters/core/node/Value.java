/*
 * Filter item wrapping one IntRange value that can be replaced through setValue; the constructor
 * sets applyLevel 3 and saveLevel 2. The range is stored as given, with no null check or copy.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Value extends FilterItem {


    public Value(String name, IntRange value) {
        super(name);
        setValue(value);
        super.applyLevel = 3;
        super.saveLevel = 2;
    }

    private IntRange value;

    public void setValue(IntRange value) {
        this.value = value;
    }

    public IntRange getValue() {
        return value;
    }


}
