/*
 * Builds a two-level node: a "ColorOverlay" Wrapper that holds the overlay colour and has, as its
 * source, a "ChannelBlend" Link carrying the blend mode and overlay source.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.Link;
import com.cyvirix.filters.core.node.Wrapper;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class ColorOverlayEffect extends FilterSettings implements FilterFactory {

    private IntParameter overlaySource;
    private String blendMode;
    /**
     * A primitive int, so a colour that is never set arrives as 0 rather than null.
     */
    private int overlayColor;

    @Override
    public FilterItem create(Context context, int width, int height) {
        Wrapper fill = new Wrapper("ColorOverlay");
        // The overlay colour is stored on the wrapper as its color.
        fill.setColor(overlayColor);

        Link blend = new Link("ChannelBlend");
        blend.setBlendMode(blendMode);
        blend.setTarget(overlaySource.toParam());
        fill.setSource(blend);
        // Only the outer wrapper goes through configure; the inner Link keeps just the mode and
        // target set above.
        configure(fill, context);
        return fill;
    }
}
