/*
 * Filter item holding an int color and a Link that is set after construction, with its ranges
 * taken from that Link. setSource must run before getRanges, because the constructor leaves source
 * null and getRanges calls straight through to it, throwing NullPointerException otherwise. The
 * constructor sets applyLevel 3 and saveLevel 2.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

import java.util.List;

/**
 * Delegates its ranges to the wrapped Link.
 */
public class Wrapper extends FilterItem {
    private int color;
    private Link source;

    public Wrapper(String name) {
        super(name);
        super.applyLevel = 3;
        super.saveLevel = 2;
    }

    @Override
    public List<IntRange> getRanges(){
        return source.getRanges();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSource(Link source){
        this.source=source;
    }


    public int getColor() {
        return color;
    }

    public Link getSource(){
        return source;
    }
}
