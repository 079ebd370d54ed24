/*
 * Makes a FilterItem for a context and image width and height.
 */
package com.cyvirix.e.config;

import android.content.Context;

import com.cyvirix.filters.model.FilterItem;

public interface FilterFactory {
    FilterItem create(Context context, int width, int height);
}
