/*
 * Creates a "Gray" Source node with no parameters; apart from its name, all setup comes from the
 * inherited configure step, which receives the Android context.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.filters.core.node.Source;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class GrayEffect extends FilterSettings implements FilterFactory {

    @Override
    public FilterItem create(Context context, int width, int height) {
        Source gray = new Source("Gray");
        configure(gray, context);

        return gray;
    }
}
