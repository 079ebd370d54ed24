/*
 * Orientation implementation that keeps the value in a plain field starting at zero.
 */
package com.cyvirix.overgram.camera;

public class AltOrientation implements Orientation {

    String label = null;

    int orientation = 0;

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
