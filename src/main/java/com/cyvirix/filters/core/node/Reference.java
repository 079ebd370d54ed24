/*
 * Filter item holding one IntRange reference that is fixed at construction; it leaves applyLevel
 * and saveLevel as FilterItem sets them.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Reference extends FilterItem {

    private IntRange reference;

    public Reference(String name, IntRange reference) {
        super(name);
        this.reference = reference;
    }

    public IntRange getReference() {
        return reference;
    }
}
