/*
 * Groups a list of filter items and derives its own apply and save levels from them. setFilters
 * stores the list and then sets each level to the highest found among the members.
 */
package com.cyvirix.filters.model;

import java.util.List;

public class FilterGroup extends FilterItem {

    private List<FilterItem> filters;

    public FilterGroup(String path) {
        super(path);
    }

    /**
     * Returns the highest applyLevel for "Apply" or saveLevel for "Save", matched without case.
     * Any other type, a null list or an empty list gives 0. A CountFilter (2) with a ToneFilter
     * (5) yields 5 for Apply.
     */
    private int maxLevel(String type){

        int levelMax = 0;

        if(filters == null)
            return  levelMax;

        if(type.equalsIgnoreCase("Apply")) {
            for (FilterItem filter : filters) {

                if (filter.applyLevel > levelMax)
                    levelMax = filter.applyLevel;
            }
        }

        if(type.equalsIgnoreCase("Save")) {
            for (FilterItem filter : filters) {

                if (filter.saveLevel > levelMax)
                    levelMax = filter.saveLevel;
            }
        }

        return levelMax;
    }

    /**
     * Keeps the caller's list itself, and levels are recomputed only here, so later changes to
     * members' levels show only after another call.
     */
    public void setFilters(List<FilterItem> list){
        this.filters = list;

        this.applyLevel = maxLevel("Apply");
        this.saveLevel = maxLevel("Save");
    }

    public List<FilterItem> getFilters() {
        return filters;
    }
}
