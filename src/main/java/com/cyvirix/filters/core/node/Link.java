/*
 * Filter item pointing at one IntRange target, with a blend mode string, a description string and
 * a public enabled flag. getRanges exposes the target as a one-element list, and Wrapper forwards
 * that list as its own ranges. Both constructors set applyLevel 3 and saveLevel 2; the longer one
 * fills every field in one call.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

import java.util.ArrayList;
import java.util.List;

public class Link extends FilterItem {

    /**
     * Public and read directly, with no getter; the one-argument constructor leaves it false.
     */
    public boolean enabled;
    private String blendMode;
    private String description;
    private IntRange target;

    /**
     * Leaves target, blendMode and description null, so getRanges then returns a list holding one
     * null.
     */
    public Link(String name) {
        super(name);
        super.applyLevel = 3;
        super.saveLevel = 2;
    }

    public Link(String name,  String blendMode,  String description, IntRange target, boolean enabled) {
        super(name);

        this.blendMode = blendMode;
        this.description = description;
        this.target = target;
        super.applyLevel = 3;
        super.saveLevel = 2;
        this.enabled = enabled;
    }

    @Override
    public List<IntRange> getRanges(){
        // Builds a fresh list on each call, so changes to the list do not reach target.
        List<IntRange> ranges=new ArrayList<IntRange>();
        ranges.add(target);
        return ranges;
    }



    public void setTarget(IntRange target) {
        this.target = target;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public IntRange getTarget() {
        return target;
    }

}
