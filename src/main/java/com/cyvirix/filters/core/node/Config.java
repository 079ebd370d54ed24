/*
 * Filter item with three IntRange values given at construction and four more settings (depth,
 * strength, prefix and suffix) that are filled in afterwards through setters. Until those setters
 * run, depth and strength read as zero and prefix and suffix as null. The constructor sets
 * applyLevel to 3 and saveLevel to 2.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Config extends FilterItem {

    public Config(String name, IntRange center, IntRange left, IntRange right) {
        super(name);
        setCenter(center);
        setLeft(left);
        setRight(right);
        super.applyLevel = 3;
        super.saveLevel = 2;
    }

    private IntRange center;

    private IntRange left;

    private IntRange right;

    private int depth;

    private float strength;

    /**
     * Prefix and suffix are stored as given, and null is allowed and returned unchanged by the
     * getters.
     */
    private String prefix;

    private String suffix;

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setCenter(IntRange center) {
        this.center = center;
    }

    public void setLeft(IntRange left) {
        this.left = left;
    }

    public void setRight(IntRange right) {
        this.right = right;
    }

    public IntRange getCenter() {
        return center;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public IntRange getLeft() {
        return left;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getDepth() {
        return depth;
    }

    public float getStrength() {
        return strength;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
}
