/*
 * Creates a "Clahe" Parameters node from the input, map and output names alone, without the
 * strength and flag that ClaheEffect adds.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.filters.core.node.Parameters;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class ClaheSimpleEffect extends FilterSettings implements FilterFactory {

    private String inputName;
    private String outputName;
    private String mapName;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // The argument order is input, map, output, which differs from the field declaration
        // order.
        Parameters clahe = new Parameters("Clahe", inputName, mapName, outputName);
        configure(clahe, context);

        return clahe;
    }
}
