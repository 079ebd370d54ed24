/*
 * Contract for reading and replacing a single integer orientation value.
 */
package com.cyvirix.overgram.camera;

public interface Orientation {

    public abstract int getOrientation();
    public abstract void setOrientation(int orientation);
}
