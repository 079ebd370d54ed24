/*
 * Holds one IntRange target, read through getTarget; the protected constructor passes a null name.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Target extends FilterItem {

    private IntRange target;

    protected Target() {
        super(null);
    }

    public IntRange getTarget() {
        return target;
    }
}
