/*
 * Creates a "ChannelMixer" TernaryNode from red, green and blue channel parameters and a preset
 * name, then runs the inherited configure step.
 */
package com.cyvirix.effects;

import android.content.Context;

import com.cyvirix.e.config.FilterFactory;
import com.cyvirix.e.config.FilterSettings;
import com.cyvirix.e.config.IntParameter;
import com.cyvirix.filters.core.node.TernaryNode;
import com.cyvirix.filters.model.FilterItem;

@SuppressWarnings("unused")
public class ChannelMixerEffect extends FilterSettings implements FilterFactory {

    private IntParameter redChannel;
    private IntParameter greenChannel;
    private IntParameter blueChannel;
    private String mixPreset;

    @Override
    public FilterItem create(Context context, int width, int height) {
        // The channels go in red, green, blue order, followed by the preset string; any null
        // channel field throws NullPointerException before the node exists.
        TernaryNode channelMixer = new TernaryNode("ChannelMixer",
                redChannel.toParam(),
                greenChannel.toParam(),
                blueChannel.toParam(),
                mixPreset);

        configure(channelMixer, context);

        return channelMixer;
    }
}
