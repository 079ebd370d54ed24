/*
 * Filter item tying an owner IntRange to a float ratio; it sets applyLevel 2 and saveLevel 2. The
 * owner can be replaced later through setOwner.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Weighting extends FilterItem {

    private IntRange owner;
    private float ratio;

    public Weighting(String name, IntRange owner) {
        super(name);
        setOwner(owner);
        super.applyLevel = 2;
        super.saveLevel = 2;
    }

    public void setOwner(IntRange owner) {
        this.owner = owner;
    }

    public float getRatio() {
        return ratio;
    }

    public IntRange getOwner() {
        return owner;
    }

}
