package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Blend;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class MagicEffect extends FilterSettings implements FilterFactory {

    private IntParameter layerOne;
    private IntParameter layerTwo;
    private int levels;
    private IntParameter layerThree;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // Layers go in the order two, one, three, then levels and strength (the inherited JSON
        // field, kept as a float); unset levels or strength arrive as 0.
        Blend magic = new Blend("Magic",
                layerTwo.toParam(),
                layerOne.toParam(),
                layerThree.toParam(),
                levels,
                strength);
        configure(magic, context);

        return magic;
    }
}
