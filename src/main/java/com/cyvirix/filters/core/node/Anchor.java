/*
 * Holds one IntRange, the anchor, behind getAnchor; the protected constructor gives FilterItem a
 * null name.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Anchor extends FilterItem {


    public IntRange getAnchor() {
        return anchor;
    }

    private IntRange anchor;

    protected Anchor() {
        super(null);
    }

}
