/*
 * Filter item carrying three IntRange values (center, left and right) plus an int size and a float
 * scale, all given at construction. The three ranges can be replaced later through their setters,
 * while size and scale have no setters and stay as built. The constructor also sets the inherited
 * applyLevel to 3 and saveLevel to 2.
 */
package com.cyvirix.filters.core.node;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.filters.model.IntRange;

public class Blend extends FilterItem {

    private IntRange center;

    private IntRange left;

    private IntRange right;

    private int size;

    private float scale;

    public Blend(String name, IntRange center, IntRange left, IntRange right, int size, float scale) {
        super(name);
        setCenter(center);
        setLeft(left);
        setRight(right);
        this.size = size;
        this.scale = scale;
        super.applyLevel = 3;
        super.saveLevel = 2;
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

    public IntRange getLeft() {
        return left;
    }

    public IntRange getRight() {
        return right;
    }

    public int getSize() {
        return size;
    }

    public float getScale() {
        return scale;
    }
}
