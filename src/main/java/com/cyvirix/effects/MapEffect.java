/*
 * Creates a "Map" NamedTable from a source string and a map name, then applies the inherited
 * configure step.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.filters.core.node.NamedTable;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class MapEffect extends FilterSettings implements FilterFactory {

    private String mapName;
    private String mapSource;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // The constructor takes the source before the name, the reverse of the field order.
        NamedTable map = new NamedTable("Map", mapSource, mapName);
        configure(map, context);

        return map;
    }
}
