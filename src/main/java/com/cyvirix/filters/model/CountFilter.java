/*
 * Carries a path and a count, and fixes both the apply and save levels at 2.
 */
package com.cyvirix.filters.model;

public class CountFilter extends FilterItem {

    public int getCount() {
        return count;
    }

    int count;

    public CountFilter(String path, int count) {
        super(path);
        this.count = count;

        this.applyLevel = 2;
        this.saveLevel = 2;
    }
}
