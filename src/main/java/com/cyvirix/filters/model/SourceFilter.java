/*
 * Describes a filter step that names its own source and output paths and a label, with one
 * adjustable range. It sets apply level 3 and save level 2. Its getSourcePath and getOutputPath
 * replace FilterItem's name- and key-based versions, so these paths come only from the constructor
 * or setSourcePath.
 */
package com.cyvirix.filters.model;

import java.util.ArrayList;
import java.util.List;

public class SourceFilter  extends FilterItem  {

    public SourceFilter(String path, IntRange range,
                        String source, String output, String label) {
        super(path);
        this.range = range;
        this.sourcePath = source;
        this.outputPath = output;
        this.label = label;

        this.applyLevel = 3;
        this.saveLevel = 2;
    }

    @Override
    public List<IntRange> getRanges() {

        // A one-element list built anew on each call; a null range still yields one entry.
        List<IntRange> ranges = new ArrayList<IntRange>();
        ranges.add(range);
        return ranges;
    }

    public IntRange getRange() {
        return range;
    }

    private IntRange range;

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    private String sourcePath;

    private String outputPath;

    private String label;

    public String getLabel() {
        return label;
    }

    
}
