/*
 * Orientation implementation storing the value in a field that starts at zero.
 */
package com.cyvirix.overgram.camera;

public class DefaultOrientation implements Orientation {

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
