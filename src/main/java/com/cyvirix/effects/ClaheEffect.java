package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.filters.core.node.Parameters;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class ClaheEffect extends FilterSettings implements FilterFactory {

    private String inputName;
    private String outputName;
    private String mapName;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // The map name comes before the output name here; this form adds strength (the inherited
        // JSON field) and a fixed true flag over ClaheSimpleEffect.
        Parameters clahe = new Parameters("Clahe", inputName, mapName, outputName, getStrength(), true);
        configure(clahe, context);

        return clahe;
    }
}
