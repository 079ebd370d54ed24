/*
 * Holds one IntRange target behind getTarget; its protected constructor gives FilterItem a null
 * name.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Terminal extends FilterItem {

    private IntRange target;

    protected Terminal() {
        super(null);
    }

    public IntRange getTarget() {
        return target;
    }

}
