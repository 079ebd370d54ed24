/*
 * Filter item with only a name; it sets applyLevel 2 and saveLevel 1.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;

public class Source extends FilterItem {

    public Source(String name) {
        super(name);
        super.applyLevel = 2;
        super.saveLevel = 1;
    }
}
