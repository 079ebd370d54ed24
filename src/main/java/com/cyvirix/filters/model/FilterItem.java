/*
 * Base model for one filter step. It carries the public apply and save levels that FilterGroup
 * takes the maximum of, display flags, a title, and a name/key pair that also serves as the input
 * and output paths. Subclasses override getRanges to expose their adjustable ranges. The
 * constructor stores only the path.
 */
package com.cyvirix.filters.model;

import java.util.List;

import org.opencv.core.Mat;

public class FilterItem {

    /**
     * Set by subclasses: 2 in CountFilter, 3 in SourceFilter and 5 in ToneFilter.
     */
    public int applyLevel;
    public int saveLevel;

    public boolean adjustable;
    public boolean mirrored;

    public boolean previewable;
    public boolean builtIn;

    private String name;
    private String path;
    private Mat   image;

    public String title;
    private String key;

    /**
     * Returns null here, so callers must check before iterating; BlendFilter and SourceFilter
     * return one-element lists instead.
     */
    public List<IntRange> getRanges(){
        return null;
    }


    public FilterItem(String path){
        setPath(path);
    }

    public void setPath(String path) {
        this.path = path;
    }



    public void setImage(Mat image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The filters also read the input file (name) and the output file (key) under these names.
    public String getInputPath() {
        return getName();
    }

    /**
     * SourceFilter overrides this and getOutputPath with its own fields, so on that subclass they
     * do not read name and key.
     */
    public String getSourcePath() {
        return getName();
    }

    public String getOutputPath() {
        return getKey();
    }

    public void setOutputPath(String path) {
        setKey(path);
    }


}
