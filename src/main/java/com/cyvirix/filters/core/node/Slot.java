/*
 * Holds a layer file name, a primary IntRange and an int level, exposed only through getters; the
 * protected constructor passes a null name.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Slot extends FilterItem {



    public IntRange getPrimary() {
        return primary;
    }

    public int getLevel() {
        return level;
    }

    public String getLayerFile() {
        return layerFile;
    }

    private String layerFile;

    private IntRange primary;

    private int level;

    protected Slot() {
        super(null);
    }
}
