/*
 * Holds settings shared by filter configurations and copies them onto a FilterItem through
 * configure; getStrength narrows the stored float to an int.
 */
package com.cyvirix.e.config;

import android.content.Context;

import com.cyvirix.filters.model.FilterItem;
import com.cyvirix.utils.StorageUtils;

/**
 * Filter Settings aggregate
 */
public class FilterSettings {
    private boolean enabled;
    private String mode;
    private String overlayPath;
    private String inputPath;
    private boolean mirrored;
    private boolean flipped;
    /**
     * Protected, so subclasses can read the float directly instead of the truncated getStrength
     * value.
     */
    protected float strength;
    private int saturation;
    private int contrast;
    private int level;

    /**
     * Set some of the settings (input path, overlay path, etc)
     *
     * @param item    Destination filter item
     * @param context Context
     */
    public void configure(FilterItem item, Context context) {
        // Only a missing input path sets the name, to input.png under the storage path; a set path
        // leaves the name unchanged.
        if (getInputPath() == null) {
            item.setName(StorageUtils.getStoragePath(context) + "input.png");
        }
        // A non-null overlay path sets the key to that same storage input.png path; the
        // overlayPath string itself is not copied.
        if (getOverlayPath() != null) {
            item.setKey(StorageUtils.getStoragePath(context) + "input.png");
        }
        item.previewable = isFlipped();
        item.mirrored = isMirrored();
        item.builtIn = isEnabled();
        item.setTitle(getMode());
    }

    public int getSaturation() {
        return saturation;
    }

    public int getContrast() {
        return contrast;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Get input path
     *
     * @return Input Path
     */
    public String getInputPath() {
        return inputPath;
    }

    /**
     * Get overlay path
     *
     * @return Overlay Path
     */
    public String getOverlayPath() {
        return overlayPath;
    }

    /**
     * The cast truncates toward zero, so 2.9 gives 2 and -1.5 gives -1.
     */
    public int getStrength() {
        return (int) strength;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public String getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
