/*
 * Filter item pairing a name with a String value that can be replaced through setValue; it sets
 * applyLevel 2 and saveLevel 1.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;

public class Label extends FilterItem {


    public Label(String name, String value) {
        super(name);
        setValue(value);
        super.applyLevel = 2;
        super.saveLevel = 1;
    }

    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
